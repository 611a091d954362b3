/*
 * Represents one entry of a browsable media list: four display strings plus a JSON model object
 * that holds everything else the entry describes. Most accessors read either the model's top level
 * or its nested "Query arguments" object, reached through getQueryArguments, and the setters
 * either reuse that nested object or create one and put it back into the model. Equality and
 * hashing hinge on a single key chosen by getModelString. copy and the Parcelable methods carry
 * the four strings together with the model's JSON text.
 */
package com.selrono.control.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.selrono.control.utility.JSONLoader;
import com.selrono.core.images.ImageKeyProvider;
import com.selrono.core.images.SavantImageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ImageKeyProvider methods report artworkURL as the key, LMQ as the image type, and no global
 * image.
 */
public class MediaItem implements Cloneable, Parcelable, ImageKeyProvider {

    public String title;
    public String subTitle;
    public String artworkURL;
    public String localIcon;

    /**
     * Most getters null-check this, but the setters, the three search-text getters, copy and
     * writeToParcel assume it is non-null.
     */
    public JSONObject modelObject;

    /**
     * Starts with an empty model so opt-style getters return defaults and setters can write
     * without a null check.
     */
    public MediaItem() {
        this.modelObject = new JSONObject();
    }

    /**
     * Converts the whole map into the model via JSONLoader, then lifts four entries into fields; a
     * missing key leaves its field null, while a non-String value makes the cast throw
     * ClassCastException.
     */
    public MediaItem(Map<Object, Object> mediaDict) {
        this.modelObject = JSONLoader.mapToJSON(mediaDict);
        this.title = (String)mediaDict.get("Title");
        this.subTitle = (String)mediaDict.get("Sub title");
        this.artworkURL = (String)mediaDict.get("Associated URL");
        this.localIcon = (String)mediaDict.get("LocalIconResource");
    }

    /**
     * Returns the top-level "Query" string, or "" when the key or the model is absent.
     */
    public String getQuery() {
        return this.modelObject != null ? this.modelObject.optString("Query") : "";
    }

    /**
     * putOpt ignores a null value, so setQuery(null) leaves any existing "Query" in place.
     */
    public void setQuery(String value) {
        try {
            this.modelObject.putOpt("Query", value);
        } catch (JSONException e) {

        }
    }

    /**
     * False when the model is missing or "Accepts text" is absent or cannot be read as a boolean.
     */
    public boolean getAcceptsText() {
        return this.modelObject != null && this.modelObject.optBoolean("Accepts text");
    }

    /**
     * getJSONObject and getString throw when "Query arguments" or "searchTitle" is missing; the
     * exception is printed and "" returned. Needs a non-null model.
     */
    public String getTitleText() {
        try {
            JSONObject queryArgs = modelObject.getJSONObject("Query arguments");
            return queryArgs.getString("searchTitle");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same lookup as getTitleText, for "searchSubtitle".
     */
    public String getSubtitleText() {
        try {
            JSONObject queryArgs = modelObject.getJSONObject("Query arguments");
            return queryArgs.getString("searchSubtitle");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same lookup as getTitleText, for "searchButton".
     */
    public String getButtonText() {
        try {
            JSONObject queryArgs = modelObject.getJSONObject("Query arguments");
            return queryArgs.getString("searchButton");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True only when the model holds "Has submenu" as true.
     */
    public boolean hasSubMenu() {
        return this.modelObject != null && this.modelObject.optBoolean("Has submenu");
    }

    /**
     * True only when the model holds "Current Index" as true.
     */
    public boolean isCurrentIndex() {
        return this.modelObject != null && this.modelObject.optBoolean("Current Index");
    }

    /**
     * True only when the model holds "Is Textfield" as true.
     */
    public boolean isTextfield() {
        return this.modelObject != null && this.modelObject.optBoolean("Is Textfield");
    }

    /**
     * Both getJSONObject and get throw when their key is missing, so reaching return true means
     * "refresh" exists; a JSON null value still counts, since get returns JSONObject.NULL rather
     * than null.
     */
    public boolean hasRefresh() {
        try {
            JSONObject queryArgs = modelObject.getJSONObject("Query arguments");
            if(queryArgs.get("refresh") != null) return true;
        } catch (JSONException e) {

        }
        return false;
    }

    /**
     * Same presence test as hasRefresh, applied to the "oauth" key.
     */
    public boolean isOAuthRequest() {
        try {
            JSONObject queryArgs = modelObject.getJSONObject("Query arguments");
            if(queryArgs.get("oauth") != null) return true;
        } catch (JSONException e) {

        }
        return false;
    }

    /**
     * getJSONObject returns the live nested object, so removing "oauth" edits the model in place
     * and isOAuthRequest then returns false; a missing "Query arguments" is ignored.
     */
    public void removeOAuth() {
        try {
            JSONObject queryArgs = modelObject.getJSONObject("Query arguments");
            queryArgs.remove("oauth");
        } catch (JSONException ignore) { }
    }

    public String getDisplayType() {
        return this.modelObject != null ? this.modelObject.optString("DisplayType") : "";
    }

    public String getKeyClipboardText() {
        return this.modelObject != null ? this.modelObject.optString("clipboardText") : "";
    }

    /**
     * Label getters read from the nested arguments and fall back to "" when there are none.
     */
    public String getInputContinueLabel() {
        JSONObject arguments = getQueryArguments();
        return arguments != null ? arguments.optString("continueButtonTitle") : "";
    }

    public String getInputCancelLabel() {
        JSONObject arguments = getQueryArguments();
        return arguments != null ? arguments.optString("cancelButtonTitle") : "";
    }

    public String getInputHintLabel() {
        JSONObject arguments = getQueryArguments();
        return arguments != null ? arguments.optString("hint") : "";
    }

    /**
     * Builds a fresh list from the "actions" array, empty rather than null when the arguments or
     * the array are missing; optString turns entries into text, so ["play", 2] becomes "play" and
     * "2".
     */
    public List<String> getActions() {
        ArrayList<String> actions = new ArrayList<>();
        JSONObject arguments = getQueryArguments();
        if (arguments != null) {
            JSONArray actionsObject = arguments.optJSONArray("actions");
            if (actionsObject != null) {
                int len = actionsObject.length();
                for(int i = 0; i < len; i++) {
                    actions.add(actionsObject.optString(i));
                }
            }
        }
        return actions;
    }

    /**
     * Reuses the live arguments when present, otherwise builds new ones; a null or empty action
     * leaves the model untouched.
     */
    public void setAction(String action) {
        JSONObject args = getQueryArguments();
        if (args == null) {
            // A newly built object joins the model only through the putOpt below.
            args = new JSONObject();
        }
        try {
            if (!TextUtils.isEmpty(action)) {
                args.put("action", action);
                modelObject.putOpt("Query arguments", args);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Case-sensitive: a title "Enter password" counts as a prompt, "Password" does not.
     */
    public boolean isPasswordPrompt() {
        return this.title != null ? this.title.contains("password") : false;
    }

    /**
     * True only when "noResultsExplanation" is set to true in the model.
     */
    public boolean isEmptyResultsItem() {
        return this.modelObject != null && this.modelObject.optBoolean("noResultsExplanation");
    }

    /**
     * Same create-or-reuse pattern as setAction, but always writes, so a value of 2 stores
     * "buttonIndex": 2 in the arguments.
     */
    public void setInputButtonIndex(int value) {
        JSONObject args = getQueryArguments();
        if (args == null) {
            args = new JSONObject();
        }
        try {
            args.put("buttonIndex", value);
            modelObject.putOpt("Query arguments", args);
        } catch (JSONException e) {

        }
    }

    /**
     * The input getters return "" when there are no arguments or the key is absent.
     */
    public String getInputType() {
        JSONObject arguments = getQueryArguments();
        return arguments != null ? arguments.optString("type") : "";
    }

    public String getInputSearchTerm() {
        JSONObject arguments = getQueryArguments();
        return arguments != null ? arguments.optString("search") : "";
    }

    /**
     * Returns "refresh" as text, whereas hasRefresh only tests that the key exists.
     */
    public String getInputRefresh() {
        JSONObject arguments = getQueryArguments();
        return arguments != null ? arguments.optString("refresh") : "";
    }

    /**
     * Returns "" when there are no arguments but null when arguments exist without an "oauth"
     * object, because getJSONObject throws; callers must handle both.
     */
    public String getDeviceID() {
        JSONObject arguments = getQueryArguments();
        try {
            return arguments != null ? arguments.getJSONObject("oauth").optString("deviceID") : "";
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Same empty-versus-null rules as getDeviceID, for "oauthType".
     */
    public String getOAuthType() {
        JSONObject arguments = getQueryArguments();
        try {
            return arguments != null ? arguments.getJSONObject("oauth").optString("oauthType") : "";
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Same empty-versus-null rules as getDeviceID, for "url".
     */
    public String getOAuthUrl() {
        JSONObject arguments = getQueryArguments();
        try {
            return arguments != null ? arguments.getJSONObject("oauth").optString("url") : "";
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Top-level "DefaultThumbnailName", or "" when absent.
     */
    public String getDefaultThumbnailName() {
        return this.modelObject != null ? this.modelObject.optString("DefaultThumbnailName") : "";
    }

    /**
     * A non-empty "lmqQuery" takes priority in getModelString, so it decides equality and hashing.
     */
    public String getLmqQuery() {
        JSONObject arguments = getQueryArguments();
        return arguments != null ? arguments.optString("lmqQuery") : "";
    }

    /**
     * Null is stored as "", so setSearchTerm(null) followed by getInputSearchTerm() returns "".
     * Needs a non-null model.
     */
    public void setSearchTerm(String value) {
        JSONObject args = getQueryArguments();
        if (args == null) {
            args = new JSONObject();
        }
        try {
            args.put("search", value == null ? "" : value);
            this.modelObject.putOpt("Query arguments", args);
        } catch (JSONException e) {

        }
    }

    /**
     * Copies the "realQuery" argument into the top-level "Query"; the null fallback tells an
     * absent key from an empty one, so an empty realQuery still sets Query to "".
     */
    public void applyRealQuery() {
        JSONObject args = getQueryArguments();
        if (args != null) {
            String realQuery = args.optString("realQuery", null);
            if (realQuery != null) {
                setQuery(realQuery);
            }
        }
    }

    /**
     * Central lookup for the nested arguments: null for a missing model, a missing key, or a value
     * that is not a JSON object. The result is the live nested object, so edits on it change the
     * model.
     */
    public JSONObject getQueryArguments() {
        return this.modelObject != null ? this.modelObject.optJSONObject("Query arguments") : null;
    }

    /**
     * Converts the nested arguments to a map with JSONLoader, or returns null when there are none.
     */
    public Map<Object, Object> getQueryArgumentsMap() {
        JSONObject arguments = getQueryArguments();
        if (arguments != null) {
            return JSONLoader.JSONObjecToMap(arguments);
        }
        return null;
    }

    /**
     * Replaces the whole nested object with the converted map; if the conversion yields null,
     * putOpt keeps the old arguments.
     */
    public void setQueryArguments(Map<Object, Object> arguments) {
        try {
            this.modelObject.putOpt("Query arguments", JSONLoader.mapToJSON(arguments));
        } catch (JSONException e) {

        }
    }

    /**
     * Null when the source map had no "Associated URL".
     */
    @Override
    public String getImageKey() {
        return this.artworkURL;
    }

    @Override
    public boolean isGlobalImage() {
        return false;
    }

    @Override
    public SavantImageManager.ImageType getImageType() {
        return SavantImageManager.ImageType.LMQ;
    }

    /**
     * Compares the four display strings plus the key from getModelString, so two items whose
     * models differ only in unrelated keys are still equal when their lmqQuery or Query match.
     */
    @Override
    public boolean equals(Object other) {
        if(other != null && other instanceof MediaItem) {
            MediaItem mo = (MediaItem)other;
            String cmp = getModelString();
            String omp = mo.getModelString();
            return new EqualsBuilder()
                    .append(this.title, mo.title)
                    .append(this.subTitle, mo.subTitle)
                    .append(this.artworkURL, mo.artworkURL)
                    .append(this.localIcon, mo.localIcon)
                    .append(cmp, omp)
                    .isEquals();
        }
        return false;
    }

    /**
     * Hashes only the model key, a subset of what equals compares, so equal items always share a
     * hash while items differing only in title collide.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(getModelString()).toHashCode();
    }

    /**
     * Picks the comparison key in order: a non-empty "lmqQuery" argument, then a non-empty
     * top-level "Query", then the whole model JSON with a warning logged. An item with Query "a"
     * and no lmqQuery yields "a".
     */
    private String getModelString() {
        if(!getLmqQuery().isEmpty()) {
            return getLmqQuery();
        } else if(!getQuery().isEmpty()) {
            return getQuery();
        } else {
            String log = this.modelObject.toString();
            Log.w("MediaItem", "Unsafe generation of string from model object: " + log);
            return log;
        }
    }

    /**
     * Returns the top-level query, "" when unset, not the title.
     */
    @Override
    public String toString() {
        return getQuery();
    }

    /**
     * Deep-copies the model by serialising and reparsing it, so edits to the copy's JSON do not
     * reach the original; if parsing fails the copy keeps the empty model from the no-arg
     * constructor.
     */
    public MediaItem copy() {
        MediaItem copy = new MediaItem();
        copy.title = this.title;
        copy.subTitle = this.subTitle;
        copy.artworkURL = this.artworkURL;
        copy.localIcon = this.localIcon;
        try {
            copy.modelObject = new JSONObject(this.modelObject.toString());
        } catch (JSONException e) {
            //ignored
        }
        return copy;
    }

    /**
     * The parcel holds only strings, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four strings then the model JSON; the Parcel constructor must read them in this same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.artworkURL);
        dest.writeString(this.localIcon);
        dest.writeString(this.modelObject.toString());
    }

    /**
     * Reads fields in the order writeToParcel wrote them, then rebuilds the model from its JSON
     * text via JSONLoader.
     */
    protected MediaItem(Parcel in) {
        this.title = in.readString();
        this.subTitle = in.readString();
        this.artworkURL = in.readString();
        this.localIcon = in.readString();
        this.modelObject = JSONLoader.StringToJSONObject(in.readString());
    }

    /**
     * Parcelable creator that builds items through the Parcel constructor.
     */
    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {

        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
