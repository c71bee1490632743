package com.selnolix.market.upgrade;

import com.selnolix.market.upgrade.UpgradeInfo;

/** Told when a refreshAll ends: the upgrade list, 0 or the portal error code, and its text. */
interface IUpgradeRefreshFinish {
    void refreshFinish(in List<UpgradeInfo> list, int result, String failedMsg);
}
