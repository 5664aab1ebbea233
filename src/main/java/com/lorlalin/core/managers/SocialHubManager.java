/*
 * Routes social sign-in, posting and session clearing for Facebook, Twitter, Foursquare and SMS to
 * per-provider actions held in three maps keyed by SocialType, all built once in the constructor.
 * Sign-in and post actions start a provider activity with startActivityForResult and return a
 * Parcelable pending token. The caller keeps that token, may save it across recreation, and must
 * pass its own onActivityResult arguments to processResponseData, which turns them into a Response
 * for a ResponseListener. Sign-in availability depends on the configured sign-in options, while
 * post and clear-session entries exist for every SocialType.
 */
package com.lorlalin.core.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.util.CommonUtils;
import com.lorlalin.core.api.model.OpenProviderAuth;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.social.facebook.FacebookRequestActivity;
import com.lorlalin.core.social.foursquare.FoursquareRequestActivity;
import com.lorlalin.core.social.sms.SmsRequestActivity;
import com.lorlalin.core.social.twitter.TwitterRequestActivity;
import com.lorlalin.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.londatiga.android.TwitterApp;

public class SocialHubManager extends BaseManager {

    /**
     * Sent to the provider activity with one of the SOCIAL_ACTION_* values, so a single activity
     * class can tell a sign-in request from a post request.
     */
    public static final String EXTRA_SOCIAL_ACTION = "SOCIAL_ACTION";
    public static final String EXTRA_POST_TEXT = "POST_TEXT";

    /**
     * Keys read from the result intent: the sign-in payload on success, or an error message on
     * failure.
     */
    public static final String EXTRA_OPEN_PROVIDER_AUTH = "OPEN_PROVIDER_AUTH";
    public static final String EXTRA_ERROR = "ERROR";

    public static final int SOCIAL_ACTION_UNKNOWN = 0;
    public static final int SOCIAL_ACTION_SIGN_IN = 1;
    public static final int SOCIAL_ACTION_POST = 2;

    /**
     * All sign-in providers share 1010 and all post providers share 1011, so the request code
     * tells only the kind of action. The provider of a sign-in is known from the PendingSignInInfo
     * that was returned.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1010;
    private static final int REQUEST_CODE_POST = 1011;

    /**
     * Lookup tables from provider to action, read by the start and clear methods; a missing key
     * makes those methods throw IllegalArgumentException.
     */
    private final Map<SocialType, SignInAction> mSignInOptionsMap;
    private final Map<SocialType, PostAction> mPostOptionsMap;
    private final Map<SocialType, ClearSessionTask> mClearSessionTaskMap;

    public enum SocialType {
        Facebook, Twitter, Foursquare, Sms
    }

    public SocialHubManager(ManagerContext managerContext) {
        super(managerContext);
        String[] signInOptions = managerContext.getSettings().getSignInOptions();

        // The action fields below are instance field initializers, which Java runs before this
        // constructor body, so they are already set when they are placed in the maps.
        mSignInOptionsMap = new HashMap<SocialType, SignInAction>();
        // A provider is offered for sign-in only when CommonUtils.contains finds its lowercase
        // name, such as "facebook", in the configured options.
        if (CommonUtils.contains(signInOptions, "facebook"))
            mSignInOptionsMap.put(SocialType.Facebook, mFbSignInAction);
        if (CommonUtils.contains(signInOptions, "twitter"))
            mSignInOptionsMap.put(SocialType.Twitter, mTwSignInAction);

        mPostOptionsMap = new HashMap<SocialType, PostAction>();
        mPostOptionsMap.put(SocialType.Facebook, mFbPostAction);
        mPostOptionsMap.put(SocialType.Twitter, mTwPostAction);
        mPostOptionsMap.put(SocialType.Foursquare, mFoursquarePostAction);
        mPostOptionsMap.put(SocialType.Sms, mSmsPostAction);

        mClearSessionTaskMap = new HashMap<SocialType, ClearSessionTask>();
        mClearSessionTaskMap.put(SocialType.Facebook, mFbClearSessionTask);
        mClearSessionTaskMap.put(SocialType.Twitter, mTwClearSessionTask);
        mClearSessionTaskMap.put(SocialType.Foursquare, mFoursquareClearSessionTask);
        mClearSessionTaskMap.put(SocialType.Sms, mSmsClearSessionTask);
    }

    /**
     * Returns the map's key view rather than a copy, so iteration follows HashMap order, not the
     * enum's declaration order.
     */
    public Set<SocialType> getAvailableSignInOptions() {
        return mSignInOptionsMap.keySet();
    }

    public Set<SocialType> getAvailablePostOptions() {
        return mPostOptionsMap.keySet();
    }

    /**
     * Starts the provider's sign-in activity and returns the token that later decodes its result.
     * It throws IllegalArgumentException when the provider was not enabled, for example Twitter
     * when the settings omit "twitter".
     */
    public PendingSignInInfo startSignInForResult(SocialType socialType, Activity activity) {
        SignInAction signInAction = mSignInOptionsMap.get(socialType);
        if (signInAction == null)
            throw new IllegalArgumentException("unsupported social type");
        return signInAction.doAction(activity);
    }

    /**
     * Every SocialType has a post action, so the exception is reached only for a null socialType.
     */
    public PendingPostInfo startPostForResult(SocialType socialType, Activity activity) {
        PostAction postAction = mPostOptionsMap.get(socialType);
        if (postAction == null)
            throw new IllegalArgumentException("unsupported social type");
        return postAction.doAction(activity);
    }

    /**
     * Runs the provider's reset synchronously on the calling thread; only the Twitter task does
     * any work.
     */
    public void clearSocialSession(SocialType socialType) {
        ClearSessionTask clearSessionTask = mClearSessionTaskMap.get(socialType);
        if (clearSessionTask == null)
            throw new IllegalArgumentException("unsupported social type");
        clearSessionTask.run();
    }

    /**
     * Base for the pending tokens: subclasses decode an activity result into a Response for the
     * listener, and the base writes no parcel data of its own.
     */
    public static abstract class PendingSocialInfo<T> implements Parcelable {

        public abstract void processResponseData(int requestCode, int resultCode, Intent data,
                                                 @NonNull ResponseListener<T> responseListener);

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) { }
    }

    public static final class PendingSignInInfo extends PendingSocialInfo<OpenProviderAuth> {

        private SocialType mSocialType;

        /**
         * Package-private, so outside this package instances come from startSignInForResult or
         * from the parcel CREATOR.
         */
        PendingSignInInfo(@NonNull SocialType socialType) {
            mSocialType = socialType;
        }

        public SocialType getSocialType() {
            return mSocialType;
        }

        @Override
        public void processResponseData(int requestCode, int resultCode, Intent data,
                                        @NonNull ResponseListener<OpenProviderAuth> responseListener) {
            // Results with any other request code, including post results, are ignored, so an
            // activity can forward every onActivityResult call to each token it holds.
            if (requestCode == SocialHubManager.REQUEST_CODE_SIGN_IN) {
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the result intent is read directly, so data must be non-null on
                    // this branch.
                    OpenProviderAuth openProviderAuth = data.getParcelableExtra(EXTRA_OPEN_PROVIDER_AUTH);
                    responseListener.onResponseReceive(RequestContext.emptyContext(), Response.fromResult(openProviderAuth));
                } else if (resultCode != Activity.RESULT_CANCELED && data.hasExtra(EXTRA_ERROR)) {
                    String errorStr = data.getStringExtra(EXTRA_ERROR);
                    if (TextUtils.isEmpty(errorStr))
                        responseListener.onResponseReceive(RequestContext.emptyContext(), Response.<OpenProviderAuth>fromUnknownError());
                    else
                        responseListener.onResponseReceive(RequestContext.emptyContext(), Response.<OpenProviderAuth>fromErrorMessage(errorStr));
                }
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Stores the enum by ordinal, which createFromParcel maps back through values().
            // Twitter is written as 1, so reordering SocialType would restore a different provider
            // from a saved parcel.
            dest.writeInt(mSocialType.ordinal());
        }

        public static final Parcelable.Creator<PendingSignInInfo> CREATOR =
                new Parcelable.Creator<PendingSignInInfo>() {

                    @Override
                    public PendingSignInInfo createFromParcel(Parcel parcel) {
                        return new PendingSignInInfo(SocialType.values()[parcel.readInt()]);
                    }

                    @Override
                    public PendingSignInInfo[] newArray(int size) {
                        return new PendingSignInInfo[size];
                    }
                };
    }

    /**
     * Posts carry no provider state, so the parcel is empty and recreation yields an equivalent
     * fresh token.
     */
    public static final class PendingPostInfo extends PendingSocialInfo<Integer> {

        @Override
        public void processResponseData(int requestCode, int resultCode, Intent data,
                                        @NonNull ResponseListener<Integer> responseListener) {
            if (requestCode == SocialHubManager.REQUEST_CODE_POST) {
                if (resultCode == Activity.RESULT_OK) {
                    // Success reports the result code itself as the status code, which is
                    // Activity.RESULT_OK, that is -1.
                    responseListener.onResponseReceive(RequestContext.emptyContext(),
                            Response.<Integer>fromStatusCode(resultCode));
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    String errorStr = data.getStringExtra(EXTRA_ERROR);
                    if (TextUtils.isEmpty(errorStr))
                        responseListener.onResponseReceive(RequestContext.emptyContext(),
                                Response.<Integer>fromUnknownError());
                    else
                        responseListener.onResponseReceive(RequestContext.emptyContext(),
                                Response.<Integer>fromErrorMessage(errorStr));
                }
            }
        }

        public static final Parcelable.Creator<PendingPostInfo> CREATOR =
                new Parcelable.Creator<PendingPostInfo>() {

                    @Override
                    public PendingPostInfo createFromParcel(Parcel parcel) {
                        return new PendingPostInfo();
                    }

                    @Override
                    public PendingPostInfo[] newArray(int size) {
                        return new PendingPostInfo[size];
                    }
                };
    }

    /**
     * Common shape of the provider actions: launch something from the given activity and return
     * the pending token for its result.
     */
    private interface SocialAction<T> {
        T doAction(Activity activity);
    }

    private interface SignInAction extends SocialAction<PendingSignInInfo> { }

    private interface PostAction extends SocialAction<PendingPostInfo> { }

    private interface ClearSessionTask extends Runnable { }

    /**
     * Each sign-in action builds its token before launching and tags the intent with
     * SOCIAL_ACTION_SIGN_IN, so the shared provider activity runs its sign-in flow.
     */
    private final SignInAction mFbSignInAction = new SignInAction() {

        @Override
        public PendingSignInInfo doAction(Activity activity) {
            PendingSignInInfo pendingSignInInfo = new PendingSignInInfo(SocialType.Facebook);
            activity.startActivityForResult(new Intent(activity, FacebookRequestActivity.class)
                    .putExtra(EXTRA_SOCIAL_ACTION, SOCIAL_ACTION_SIGN_IN), REQUEST_CODE_SIGN_IN);
            return pendingSignInInfo;
        }
    };

    private final SignInAction mTwSignInAction = new SignInAction() {

        @Override
        public PendingSignInInfo doAction(Activity activity) {
            PendingSignInInfo pendingSignInInfo = new PendingSignInInfo(SocialType.Twitter);
            activity.startActivityForResult(new Intent(activity, TwitterRequestActivity.class)
                    .putExtra(EXTRA_SOCIAL_ACTION, SOCIAL_ACTION_SIGN_IN), REQUEST_CODE_SIGN_IN);
            return pendingSignInInfo;
        }
    };

    /**
     * Post actions differ only in their target activity; each uses REQUEST_CODE_POST and returns a
     * token with no provider field.
     */
    private final PostAction mFbPostAction = new PostAction() {

        @Override
        public PendingPostInfo doAction(Activity activity) {
            PendingPostInfo pendingPostInfo = new PendingPostInfo();
            activity.startActivityForResult(new Intent(activity, FacebookRequestActivity.class)
                    .putExtra(EXTRA_SOCIAL_ACTION, SOCIAL_ACTION_POST), REQUEST_CODE_POST);
            return pendingPostInfo;
        }
    };

    private final PostAction mTwPostAction = new PostAction() {

        @Override
        public PendingPostInfo doAction(Activity activity) {
            PendingPostInfo pendingPostInfo = new PendingPostInfo();
            activity.startActivityForResult(new Intent(activity, TwitterRequestActivity.class)
                    .putExtra(EXTRA_SOCIAL_ACTION, SOCIAL_ACTION_POST), REQUEST_CODE_POST);
            return pendingPostInfo;
        }
    };

    private final PostAction mFoursquarePostAction = new PostAction() {

        @Override
        public PendingPostInfo doAction(Activity activity) {
            PendingPostInfo pendingPostInfo = new PendingPostInfo();
            activity.startActivityForResult(new Intent(activity, FoursquareRequestActivity.class)
                    .putExtra(EXTRA_SOCIAL_ACTION, SOCIAL_ACTION_POST), REQUEST_CODE_POST);
            return pendingPostInfo;
        }
    };

    private final PostAction mSmsPostAction = new PostAction() {

        @Override
        public PendingPostInfo doAction(Activity activity) {
            PendingPostInfo pendingPostInfo = new PendingPostInfo();
            activity.startActivityForResult(new Intent(activity, SmsRequestActivity.class)
                    .putExtra(EXTRA_SOCIAL_ACTION, SOCIAL_ACTION_POST), REQUEST_CODE_POST);
            return pendingPostInfo;
        }
    };

    /**
     * The Facebook, Foursquare and SMS clear tasks do nothing; they give clearSocialSession an
     * entry for every SocialType, so it does not throw for these.
     */
    private final ClearSessionTask mFbClearSessionTask = new ClearSessionTask() {
        @Override
        public void run() { }
    };

    private final ClearSessionTask mTwClearSessionTask = new ClearSessionTask() {
        @Override
        public void run() {
            // Clears the stored Twitter access token through the TwitterApp obtained for the
            // application context.
            TwitterApp twitterApp = Utils.getTwitterApp(getAppContext());
            twitterApp.resetAccessToken();
        }
    };

    private final ClearSessionTask mFoursquareClearSessionTask = new ClearSessionTask() {
        @Override
        public void run() { }
    };

    private final ClearSessionTask mSmsClearSessionTask = new ClearSessionTask() {
        @Override
        public void run() { }
    };

}
