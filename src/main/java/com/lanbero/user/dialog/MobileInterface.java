/*
 * Callback contract for receiving collected login parameters and close notifications.
 */
package com.lanbero.user.dialog;

import java.util.HashMap;

public interface MobileInterface {
   public void onMobileLogin(HashMap<String,Object> params);
   public void onCloseClick();
}
