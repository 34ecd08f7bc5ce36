/*
 * Turns raw response bytes into a typed object and decides how long that object may be cached.
 * decodeBytes tries three ways in order and returns the first result that succeeds, or null if all
 * fail; every exception is swallowed. cacheDuration approves caching only for status codes 10000,
 * 10011 and 10015. The default duration is one day, but BaseData carrying a CacheTimeData payload
 * uses the server's own interval. resolveUrl returns the URL unchanged.
 */
package com.tormelin.net;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.base.BaseNdData;
import com.tormelin.beandata.base.BaseResponse;
import com.tormelin.beandata.base.CacheTimeData;
import com.tormelin.commonlib.net.NetInfoProvider;
import com.tormelin.extend.data.NetDataResolver;

public class ByteResolver implements NetDataResolver {
    @Override
    public <D> D decodeBytes(Class<D> claz, byte[] ndByte) throws Exception{
        D  result = null;
        try {
            // First attempt: a public constructor that takes the byte array directly.
            result = claz.getConstructor(byte[].class).newInstance(ndByte );
        }catch (Exception ex){}

        // Second attempt, only for BaseNdData subclasses: build with the no-arg constructor, then
        // parse.
        if (null == result && BaseNdData.class.isAssignableFrom(claz)){
            try {
                //按BaseNdData解析
                result = claz.getConstructor().newInstance();
                ((BaseNdData)result).parseData(ndByte);
            }catch (Exception ex){
                result = null;
            }
        }

        // Last attempt for any class, even after the BaseNdData path fails. If the class is not a
        // BaseResponse, the cast throws and the result stays null.
        if (null == result){
            try {
                //按BaseResponse解析
                result = claz.getConstructor().newInstance();
                ((BaseResponse)result).parseData(ndByte);
            }catch (Exception ex){
                result = null;
            }
        }
        return result;
    }

    @Override
    public <D> long cacheDuration(D data) {
        boolean isNeedCache = false;
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, or one day. This fits in int arithmetic before it
        // widens to long.
        long cacheDuration = 24 * 60 * 60 * 1000;

        if ((data instanceof BaseData)
                && ( ((BaseData)data).StatusCode == 10000
                  || ((BaseData)data).StatusCode == 10011
                  || ((BaseData)data).StatusCode == 10015
                    )) {
            BaseData rawData = (BaseData) data;
            if (rawData.get() instanceof CacheTimeData) {
                // The span is in seconds. For example, 300 becomes 300,000 ms, and the 1000L
                // multiplier keeps the product in long.
                cacheDuration = ((CacheTimeData) rawData.get()).nextUpdateTimeSpan * 1000L;
            }
           // Qualifying BaseData returns here even without CacheTimeData, and then gets the
           // one-day default.
           return cacheDuration;
        }

        if (data instanceof BaseNdData
                && ( ((BaseNdData)data).resultState == 10000
                   || ((BaseNdData)data).resultState == 10011
                   || ((BaseNdData)data).resultState == 10015
        )) {
            isNeedCache =true;
        }

        if (data instanceof BaseResponse
                && ( ((BaseResponse)data).resultState == 10000
                || ((BaseResponse)data).resultState == 10011
                || ((BaseResponse)data).resultState == 10015
        )) {
            isNeedCache =true;
        }

        // Anything that matched no rule gets 0.
        return isNeedCache ? cacheDuration : 0 ;
    }

    @Override
    public String resolveUrl(String url) {
        return url;
    }

    @Override
    public String getClientInfo() {
        return NetInfoProvider.getClientInfo();
    }
}
