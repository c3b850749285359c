/*
 * Base update listener whose default callbacks only log, so subclasses override just the ones they
 * need.
 */
package com.evrebex.myou.update;

import com.evrebex.myou.update.model.Update;
import com.evrebex.util.LogUtil;

public abstract class MengYouUpdateListener implements OnUpdateListener {

  /*
   * (non-Javadoc)
   * 
   * @see com.evrebex.myou.update.OnUpdateListener#onUpdateReturned(int,
   * com.evrebex.myou.update.model.Update)
   */
  @Override
  public void onUpdateReturned(int updateStatus, Update update) {
    LogUtil.d("onUpdateReturned() updateStatus=" + updateStatus + " update="
        + (update == null ? "" : update.toString()));
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.evrebex.myou.update.OnUpdateListener#onUpdateError(int)
   */
  @Override
  public void onUpdateError(int errorCode) {

    // Logged for every error code, including 2, which doUpdate sends for a non-Wi-Fi connection.
    LogUtil.d("Network is unavailable");
  }
}
