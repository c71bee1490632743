package com.selnolix.market.upgrade;

import com.selnolix.market.upgrade.UpgradeInfo;
import com.selnolix.market.upgrade.IUpgradeRefreshFinish;

/** The upgrade service: installed apps that the market offers a newer version of. */
interface IUpgrade {
    List<UpgradeInfo> getUpgradeInfos();
    int getSize();
    void refresh(String packageName, boolean install);
    void refreshAll(IUpgradeRefreshFinish callback);
}
