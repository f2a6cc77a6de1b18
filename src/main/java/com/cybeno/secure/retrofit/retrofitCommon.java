/*
 * Builds an APIService against a base URL, using one of two Retrofit instances from
 * VpnCommonUtils: getBaseUrlRetrofit or getBaseNormal.
 */
package com.cybeno.secure.retrofit;

import com.cybeno.secure.utils.VpnCommonUtils;

public class retrofitCommon {
    public static APIService getAPIService(String baseUrl) {
        return VpnCommonUtils.getBaseUrlRetrofit(baseUrl).create(APIService.class);
    }

    public static APIService getAPIServiceNormal(String baseUrl) {
        return VpnCommonUtils.getBaseNormal(baseUrl).create(APIService.class);
    }
}
