package com.neusoft.gopayly.ecard;

/**
 * 本地电子社保卡二维码: the member of the "personInfoEntity" extra, under this screen's label.
 */
public class LocalEcardQrActivity extends LocalEcardInfoActivity {
}
