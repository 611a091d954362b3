/*
 * Static helpers for user records: validation and initials, an email-verification lock computed
 * from account age against a fixed grace period, permission presets and the reverse mapping to a
 * user type, profile image loading through Picasso, and launching user activities and the upload
 * service. The public setSmallImage and setLargeImage pick between a local image file and the
 * profile URL, then go through size-specific overloads into a single setImage. setImage falls back
 * from a real image to an initials avatar, and then to a default icon. isLocked and
 * daysUntilLocked both derive from millisUntilLocked, so they measure against the same deadline.
 * The request codes and extra keys are the values the launch methods put on their intents.
 */
package com.selrono.controlapp.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.imagepicking.ImageUploadService;
import com.selrono.controlapp.launch.LoginUtils;
import com.selrono.controlapp.settings.user.EditInstallerActivity;
import com.selrono.controlapp.settings.user.EditUserActivity;
import com.selrono.controlapp.settings.user.EmailPickerActivity;
import com.selrono.controlapp.settings.user.UserProfileSelectorActivity;
import com.selrono.controlapp.user.UserType;
import com.selrono.core.cloud.resource.user.AccountType;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.data.user.UberUser;
import com.selrono.effects.RoundedImageTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class UserUtils
{
    // 14 Days before accounts become locked
    public static final int VERIFICATION_GRACE_PERIOD = 14;

    // Request Codes
    public static final int REQUEST_ADD_USER = 10;
    /**
     * Used by both editUser and editInstaller, so a result with this code can come from either
     * activity.
     */
    public static final int REQUEST_EDIT_USER = 11;
    public static final int REQUEST_EMAIL = 12;

    public static final int REQUEST_REMOTE_PIN_CODE = 13;

    public static final String USER_DELETED = "user_deleted";
    /**
     * Both keys are read from the intent that uploadImage sends to ImageUploadService.
     */
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_USER_IMAGE_PATH = "extra_user_image_path";

    public static final String EXTRA_USER = "extra_user";
    /**
     * Carries the currentUser argument of both edit launches, next to the user being edited.
     */
    public static final String EXTRA_APP_USER = "app_user";
    public static final String EXTRA_ADD_USER = "add_user";
    public static final String EXTRA_EDIT_USER = "edit_user";
    public static final String EXTRA_EDIT_REQUEST_TYPE = "user_request_type";
    public static final String EXTRA_EDIT_TOKEN_ID = "user_token_id";
    public static final String EXTRA_USER_REMOTE_PIN = "user_remote_pin";
    public static final String EXTRA_EMAIL_ADDRESS = "email_address";

    /**
     * Only editInstaller sets these two keys; editUser sets the request type and token id instead.
     */
    public static final String EXTRA_INSTALLER_INFO = "extra_installer_info";
    public static final String EXTRA_INSTALLER_REQUEST_INFO = "extra_installer_request_info";

    private static final String TAG = UserUtils.class.getSimpleName();

    /**
     * No instances; every member is static.
     */
    private UserUtils() {}

    /**
     * A user counts as valid only when it is non-null, both names are non-empty and
     * LoginUtils.isValidEmail accepts the email. getInitials and the initials avatar depend on the
     * non-empty names.
     */
    public static boolean isValid(SavantUser user)
    {
        return user != null
                && !TextUtils.isEmpty(user.firstName)
                && !TextUtils.isEmpty(user.lastName)
                && LoginUtils.isValidEmail(user.email);
    }

    public static String getInitials(SavantUser user)
    {
        if (isValid(user)) {
            // The substring calls cannot fail because isValid has already required both names to
            // be non-empty. For example, first name "ada" and last name "lovelace" give "AL".
            String initials = user.firstName.substring(0, 1).toUpperCase();
            initials += user.lastName.substring(0, 1).toUpperCase();
            return initials;
        }
        // Any invalid user gets an empty string, including one with both names set but a rejected
        // email.
        return "";
    }

    public static boolean isLocked(SavantUser user)
    {
        // A verified user is never locked, whatever its age. An unverified user becomes locked
        // once the grace period has fully elapsed. The user must be non-null.
        return !isVerified(user) && millisUntilLocked(user) <= 0;
    }

    public static boolean isVerified(SavantUser user)
    {
        // Any positive verification timestamp counts as verified; zero or a negative value means
        // unverified.
        return user.emailVerificationDate > 0;
    }

    /**
     * The result does not check verification, so it also returns a count for verified users.
     */
    public static int daysUntilLocked(SavantUser user)
    {
        long millisLeft = millisUntilLocked(user);

        // Whole days round down, except that the final partial day reports 1 rather than 0. For
        // example, 13.9 days left gives 13, 1.5 days gives 1, 10 hours gives 1, and a passed
        // deadline gives 0.
        if (millisLeft <= 0)
            return 0;
        else if (millisLeft <= TimeUnit.DAYS.toMillis(1))
            return 1;

        return (int) TimeUnit.MILLISECONDS.toDays(millisLeft);
    }

    private static long millisUntilLocked(SavantUser user)
    {
        // user.created is subtracted from the current epoch time, so it is read as epoch
        // milliseconds.
        long millisSinceCreation = System.currentTimeMillis() - user.created;
        // For an account created 3 days ago this leaves 11 days in milliseconds. The value goes
        // negative once the account is older than 14 days.
        return TimeUnit.DAYS.toMillis(VERIFICATION_GRACE_PERIOD) - millisSinceCreation;
    }

    /**
     * Users with null permissions are skipped rather than failing. A new list is returned and the
     * input list is left unchanged.
     */
    public static List<SavantUser> getVerifiedAdmins(List<SavantUser> users)
    {
        List<SavantUser> admins = new ArrayList<>();
        for (SavantUser u : users) {
            if (isVerified(u) && u.permissions != null && u.permissions.admin) {
                admins.add(u);
            }
        }
        return admins;
    }

    /**
     * newUser.permissions must already be non-null. Assigning fresh empty blacklists removes every
     * room and service restriction, which createUser(ADMIN) does not do.
     */
    public static void setAdminMode(SavantUser newUser)
    {
        newUser.permissions.admin = true;
        newUser.permissions.remote = true;
        newUser.permissions.notifications = true;
        newUser.permissions.roomBlacklist = new ArrayList<>();
        newUser.permissions.serviceTypeBlacklist = new ArrayList<>();
    }

    public static void setSmallImage(ImageView imageView, SavantUser user, boolean showInitialsIfNoImage)
    {
        File imageFile = Savant.images.getUserImageFile(user);
        // An existing local image file wins over the profile URL. A null user takes the file
        // branch, and setImage then shows the default icon when no file exists, because initials
        // need a valid user.
        if(user != null && (imageFile == null || !imageFile.exists())) {
            UserUtils.setSmallImage(imageView, user.profilePicUrl, user, showInitialsIfNoImage);
        } else {
            UserUtils.setSmallImage(imageView, imageFile, user, showInitialsIfNoImage);
        }
    }

    public static void setLargeImage(ImageView imageView, SavantUser user, boolean showInitialsIfNoImage)
    {
        File imageFile = Savant.images.getUserImageFile(user);
        // Same selection as setSmallImage, but renders at the large profile dimension.
        if(user != null && (imageFile == null || !imageFile.exists())) {
            UserUtils.setLargeImage(imageView, user.profilePicUrl, user, showInitialsIfNoImage);
        } else {
            UserUtils.setLargeImage(imageView, imageFile, user, showInitialsIfNoImage);
        }
    }

    private static void setLargeImage(ImageView imageView, String profileImagePath, SavantUser user, boolean showInitialsIfNoImage)
    {
        // Each size overload passes the same dimension for width and height, so the image is
        // always square.
        setImage(imageView, profileImagePath, R.dimen.profile_image_large, R.dimen.profile_image_large, user, showInitialsIfNoImage);
    }

    private static void setLargeImage(ImageView imageView, File imageFile, SavantUser user, boolean showInitialsIfNoImage)
    {
        setImage(imageView, imageFile, R.dimen.profile_image_large, R.dimen.profile_image_large, user, showInitialsIfNoImage);
    }

    private static void setSmallImage(ImageView imageView, String profileImagePath, SavantUser user, boolean showInitialsIfNoImage)
    {
        setImage(imageView, profileImagePath, R.dimen.profile_image_small, R.dimen.profile_image_small, user, showInitialsIfNoImage);
    }

    private static void setSmallImage(ImageView imageView, File imageFile, SavantUser user, boolean showInitialsIfNoImage)
    {
        setImage(imageView, imageFile, R.dimen.profile_image_small, R.dimen.profile_image_small, user, showInitialsIfNoImage);
    }

    /**
     * imagePath is either a File or a String URL. Any other type, a missing file or an empty
     * string is treated as no image.
     */
    private static void setImage(ImageView imageView, Object imagePath, int widthDimen, int heightDimen, SavantUser user, boolean showInitialsIfNoImage)
    {
        Context context = imageView.getContext();
        RequestCreator imageCreator = null;

        // First pass, figure out if we have an image
        if(imagePath != null) {
            if(imagePath instanceof File && ((File) imagePath).exists()) {
                imageCreator = Picasso.get().load((File) imagePath);
            } else if(imagePath instanceof String && !TextUtils.isEmpty((String) imagePath)) {
                imageCreator = Picasso.get().load((String) imagePath);
                // When getAWSImageToken yields a non-empty value for the URL, it becomes Picasso's
                // stable cache key in place of the full URL.
                String awsToken = SavantUtils.getAWSImageToken((String) imagePath);
                if(!TextUtils.isEmpty(awsToken)) {
                    imageCreator.stableKey(awsToken);
                }
            }
        }

        RoundedImageTransformation roundedImageTransformation;

        // Second pass, figure out if we want to show the initials or set to the default image
        if(imageCreator == null && showInitialsIfNoImage && UserUtils.isValid(user)) {
            String initials = UserUtils.getInitials(user);
            imageCreator = Picasso.get().load(R.drawable.avatar_initials_background);
            imageCreator.stableKey(initials);
            roundedImageTransformation = new RoundedImageTransformation(
                    Color.WHITE,
                    context.getResources().getDimensionPixelSize(R.dimen.row00025),
                    initials,
                    context.getResources().getDimensionPixelSize(R.dimen.body));
        } else {
            // Reached either with a real image or when initials are not wanted or not possible;
            // the default icon fills the gap only in the latter case.
            if(imageCreator == null) {
                imageCreator = Picasso.get().load(R.drawable.ic_default_user_icon_96);
            }

            roundedImageTransformation = new RoundedImageTransformation(
                    Color.WHITE,
                    context.getResources().getDimensionPixelSize(R.dimen.row00025));
        }

        // Picasso refuses centerCrop without a prior resize, so resizeDimen must come first. Each
        // dimension is a resource id that Picasso resolves to pixels.
        imageCreator.resizeDimen(widthDimen, heightDimen);
        imageCreator.centerCrop();
        imageCreator.transform(roundedImageTransformation);
        imageCreator.into(imageView);
    }

    /**
     * The admin flag outranks the remote flag, and notifications are ignored. For example, admin
     * false with remote true gives HOUSEHOLD. The mapping matches the createUser presets, so
     * createUser(type) followed by getUserType returns the same type for all three types.
     */
    public static UserType getUserType(SavantUser user)
    {
        if(user.permissions == null) {
            return UserType.GUEST;
        } else {
            if(user.permissions.admin) {
                return UserType.ADMIN;
            } else if(user.permissions.remote) {
                return UserType.HOUSEHOLD;
            }
        }

        return UserType.GUEST;
    }

    public static void uploadImage(Context context, SavantUser user, File imageFile)
    {
        // With no file, the call is logged and the service is never started.
        if(imageFile == null || !imageFile.exists()) {
            Log.d(TAG, "Upload image request can't be performed with no specified file.");
            return;
        }

        Intent intent = new Intent(context, ImageUploadService.class);
        // Only the user id and the file path are sent; the service reads the file itself. user
        // must be non-null.
        intent.putExtra(EXTRA_USER_ID, user.id);
        intent.putExtra(EXTRA_USER_IMAGE_PATH, imageFile.getPath());
        context.startService(intent);
    }

    /**
     * Convenience method for creating a basic SavantUser object with
     * permissions set appropriately
     * @param type The type of user to create
     * @return A new SavantUser object
     */
    public static SavantUser createUser(UserType type)
    {
        SavantUser user = new SavantUser();
        // Permissions are created before the switch so that the flags, and later getUserType,
        // never see null.
        user.permissions = new SavantPermissions();

        switch(type) {
            case ADMIN:
                user.permissions.admin = true;
                user.permissions.remote = true;
                user.permissions.notifications = true;
                break;

            case HOUSEHOLD:
                user.permissions.admin = false;
                user.permissions.remote = true;
                user.permissions.notifications = true;
                break;

            case GUEST:
                user.permissions.admin = false;
                user.permissions.remote = false;
                user.permissions.notifications = false;
                break;

            // Any other type keeps the SavantPermissions defaults unchanged.
            default:
                break;
        }

        return user;
    }

    public static void pickEmail(Activity activity)
    {
        Intent intent = new Intent(activity, EmailPickerActivity.class);
        // The picked email comes back to the activity's onActivityResult under REQUEST_EMAIL.
        activity.startActivityForResult(intent, REQUEST_EMAIL);
    }

    public static void addUser(Activity activity)
    {
        Intent intent = new Intent(activity, UserProfileSelectorActivity.class);
        activity.startActivityForResult(intent, REQUEST_ADD_USER);
    }

    public static void editUser(Activity activity, SavantUser currentUser, UberUser userToEdit)
    {
        Intent intent = new Intent(activity, EditUserActivity.class);
        // The edited user's record, request type and token id travel as separate extras, together
        // with the current app user.
        intent.putExtra(EXTRA_EDIT_USER, userToEdit.savantUser);
        intent.putExtra(EXTRA_EDIT_REQUEST_TYPE, userToEdit.type);
        intent.putExtra(EXTRA_EDIT_TOKEN_ID, userToEdit.id);
        intent.putExtra(EXTRA_APP_USER, currentUser);
        activity.startActivityForResult(intent, REQUEST_EDIT_USER);
    }

    public static void editInstaller(Activity activity, SavantUser currentUser, UberUser userToEdit)
    {
        Intent intent = new Intent(activity, EditInstallerActivity.class);
        intent.putExtra(EXTRA_EDIT_USER, userToEdit.savantUser);
        intent.putExtra(EXTRA_INSTALLER_INFO, userToEdit.installerInfo);
        intent.putExtra(EXTRA_INSTALLER_REQUEST_INFO, userToEdit.installerRequestInfo);
        intent.putExtra(EXTRA_APP_USER, currentUser);
        activity.startActivityForResult(intent, REQUEST_EDIT_USER);
    }

    public static boolean isLiteInstaller(SavantUser user) {
        // A null user is not treated as a lite installer.
        return user != null && AccountType.fromValue(user.type) == AccountType.LITE_INSTALLER;
    }
    /**
     * Same check as isLiteInstaller, applied to a raw account-type value.
     */
    public static boolean isLiteInstallerAccountType(int userType) {
        return AccountType.fromValue(userType) == AccountType.LITE_INSTALLER;
    }
}
