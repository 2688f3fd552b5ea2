/*
 * Callback for a tap on one app entry in the list.
 */
package com.sybefen.gcmlibrary.moreapps;

import com.sybefen.gcmlibrary.model.AppInfoModel;

public interface MoreAppsListener {
    void onAppClicked(AppInfoModel app);
}
