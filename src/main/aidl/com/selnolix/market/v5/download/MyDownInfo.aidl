package com.selnolix.market.v5.download;

parcelable MyDownInfo;
