package com.selnolix.market.upgrade;

parcelable UpgradeInfo;
