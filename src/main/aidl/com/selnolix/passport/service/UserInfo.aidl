package com.selnolix.passport.service;

import com.selnolix.passport.service.xmlData;

/** The passport service's contract, as the market calls it: 0 = success, else a portal error code. */
interface UserInfo {
    int SendNetRequest(String action, int type, int version, inout xmlData data);
    int SendNetRequestWithFile(String action, int type, int version, inout xmlData data, String file);
}
