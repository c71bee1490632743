package com.selnolix.passport.service;

parcelable xmlData;
