/*
 * Gson-mapped call settings for an entry device: a cloud SIP extension, and a local SIP extension
 * with its server. Each field stays null when its JSON key is absent.
 */
package savant.savantmvp.model.environmental.entry;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public final class EntryCallConfig {

    @SerializedName("cloud_sip_call")
    public CloudSipCall cloudSipCall;
    @SerializedName("local_sip_call")
    public LocalSipCall localSipCall;

    public static final class LocalSipCall {

        public String extension;

        @SerializedName("sip_server")
        public String server;
    }

    public static final class CloudSipCall {

        @SerializedName("sip_extension")
        public String extension;
    }
}
