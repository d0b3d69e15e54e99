/*
 * Bridges share requests from the game side to native share handlers and routes their results
 * back. onAction accepts seven share request names, allows only one share at a time, renames the
 * action to its native request name and dispatches it. onNativeAction maps each native reply back
 * to a request name and answers success or error with the reply's tag. The two fields carry the
 * pending share between these two calls, and registerAction binds every request and reply name to
 * the one shared instance.
 */
package com.lanbero.share;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.utils.StrUtils;

public class ShareActionResponse extends ActionResponse {
    /**
     * Pending share. While it is non-null, every new share request is refused; each native reply
     * case sets it back to null. It is the same object that was dispatched, so after onAction its
     * action field holds the native name, not the request name.
     */
    private Action currentAction = null;
    /**
     * Request name captured before the rename. The WeChat reply case uses it as its reply name. No
     * case resets it.
     */
    private String currentActionString = null;

    public ShareActionResponse() throws SingletonException {
    }


    /**
     * Looks up the instance that ActionResponse keeps for this class. Any exception from that
     * lookup is swallowed and null is returned, so callers such as registerAction get null on
     * failure.
     */
    public static ShareActionResponse getInstance() {
        try {
            return ActionResponse.getInstance(ShareActionResponse.class);
        } catch (Exception ignored) {

        }
        return null;
    }

    @Override
    public void onNativeAction(Action action) {
        // In each case a missing meta or an errCode of 0 counts as success; any other errCode is
        // passed on with errMsg. Each case then clears currentAction so the next share can start.
        // Names not listed are ignored.
        switch (action.action) {
            case "native-reply-qq-share-image":
                if (action.meta == null || action.meta.errCode == 0) {
                    replyActionSuccess("qq-image-share-by-path", action.getTag());
                } else {
                    replyActionError("qq-image-share-by-path", action.getTag(), action.meta.errCode, action.meta.errMsg);
                }
                currentAction = null;
                break;
            // The reply name is not fixed here but comes from currentActionString, so it answers
            // whichever WeChat request started the share. Example: wx-share-imgpath was dispatched
            // as native-wx-share-img-by-path; a reply with errCode 0 then calls replyActionSuccess
            // with "wx-share-imgpath" and the reply's tag.
            case "native-reply-wx-share":
                if (action.meta == null || action.meta.errCode == 0) {
                    replyActionSuccess(currentActionString, action.getTag());
                } else {
                    replyActionError(currentActionString, action.getTag(), action.meta.errCode, action.meta.errMsg);
                }
                currentAction = null;
                break;
            case "native-qq-share-mini-program-reply":
                if (action.meta == null || action.meta.errCode == 0) {
                    replyActionSuccess("qq-share-miniprogram", action.getTag());
                } else {
                    replyActionError("qq-share-miniprogram", action.getTag(), action.meta.errCode, action.meta.errMsg);
                }
                currentAction = null;
                break;
            case "native-wx-share-miniprogram-reply":
                if (action.meta == null || action.meta.errCode == 0) {
                    replyActionSuccess("wx-share-miniprogram", action.getTag());
                } else {
                    replyActionError("wx-share-miniprogram", action.getTag(), action.meta.errCode, action.meta.errMsg);
                }
                currentAction = null;
                break;
            case "native-wx-share-url-reply":
                if (action.meta == null || action.meta.errCode == 0) {
                    replyActionSuccess("wx-share-url-by-path", action.getTag());
                } else {
                    replyActionError("wx-share-url-by-path", action.getTag(), action.meta.errCode, action.meta.errMsg);
                }
                currentAction = null;
                break;
            case "native-qq-share-url-reply":
                if (action.meta == null || action.meta.errCode == 0) {
                    replyActionSuccess("qq-share-url-by-path", action.getTag());
                } else {
                    replyActionError("qq-share-url-by-path", action.getTag(), action.meta.errCode, action.meta.errMsg);
                }
                currentAction = null;
                break;
        }
    }

    @Override
    public void onAction(Action action) {
        // A share that arrives while another is pending is refused with code 10097 and the text
        // StrUtils gives for that code, and the pending share is left untouched. Otherwise the
        // action is stored, its name is captured, and it is renamed in place to the native request
        // name.
        switch (action.action) {
            case "qq-image-share-by-path":
                if (currentAction != null) {
                    replyActionError(action.action, action.getTag(), 10097, StrUtils.getString(10097));
                    return;
                }
                currentAction = action;
                // This must run before the rename below. currentAction is the same object, so
                // reading its action field afterwards would return the native name.
                currentActionString = currentAction.action;
                action.action = "native-qq-share-image";
                break;
            case "wx-share-img":
                if (currentAction != null) {
                    replyActionError(action.action, action.getTag(), 10097, StrUtils.getString(10097));
                    return;
                }
                currentAction = action;
                currentActionString = currentAction.action;
                action.action = "native-wx-share-img";
                break;
            case "wx-share-imgpath":
                if (currentAction != null) {
                    replyActionError(action.action, action.getTag(), 10097, StrUtils.getString(10097));
                    return;
                }
                currentAction = action;
                currentActionString = currentAction.action;
                action.action = "native-wx-share-img-by-path";
                break;
            case "wx-share-miniprogram":
                if (currentAction != null) {
                    replyActionError(action.action, action.getTag(), 10097, StrUtils.getString(10097));
                    return;
                }
                currentAction = action;
                currentActionString = currentAction.action;
                action.action = "native-wx-share-miniprogram-req";
                break;
            case "qq-share-miniprogram":
                if (currentAction != null) {
                    replyActionError(action.action, action.getTag(), 10097, StrUtils.getString(10097));
                    return;
                }
                currentAction = action;
                currentActionString = currentAction.action;
                action.action = "native-qq-share-mini-program-req";
                break;
            case "wx-share-url-by-path":
                if (currentAction != null) {
                    replyActionError(action.action, action.getTag(), 10097, StrUtils.getString(10097));
                    return;
                }
                currentAction = action;
                currentActionString = currentAction.action;
                action.action = "native-wx-share-url-req";
                break;
            case "qq-share-url-by-path":
                if (currentAction != null) {
                    replyActionError(action.action, action.getTag(), 10097, StrUtils.getString(10097));
                    return;
                }
                currentAction = action;
                currentActionString = currentAction.action;
                action.action = "native-qq-share-url-req";
                break;
            // Names not listed here are neither stored nor dispatched.
            default:
                return;
        }
        // The same Action object, now with the native name and its original tag, goes to the
        // native responses. The outcome returns later as one of the native reply names handled in
        // onNativeAction.
        ActionCenter.getInstance().dispatchActionToNativeResponses(action);
    }

    @Override
    public void registerAction() {
        // One shared instance is registered for the seven request names and the six native reply
        // names, so both directions pass through the same pending-share state.
        ShareActionResponse shareAction = ShareActionResponse.getInstance();
        ActionCenter.getInstance().addAction("qq-image-share-by-path", shareAction);
        ActionCenter.getInstance().addAction("wx-share-img", shareAction);
        ActionCenter.getInstance().addAction("wx-share-imgpath", shareAction);
        ActionCenter.getInstance().addAction("qq-share-miniprogram", shareAction);
        ActionCenter.getInstance().addAction("wx-share-miniprogram", shareAction);
        ActionCenter.getInstance().addAction("wx-share-url-by-path", shareAction);
        ActionCenter.getInstance().addAction("qq-share-url-by-path", shareAction);
        ActionCenter.getInstance().addAction("native-reply-qq-share-image", shareAction);
        ActionCenter.getInstance().addAction("native-reply-wx-share", shareAction);
        ActionCenter.getInstance().addAction("native-qq-share-mini-program-reply", shareAction);
        ActionCenter.getInstance().addAction("native-qq-share-url-reply", shareAction);
        ActionCenter.getInstance().addAction("native-wx-share-miniprogram-reply", shareAction);
        ActionCenter.getInstance().addAction("native-wx-share-url-reply", shareAction);
    }
}
