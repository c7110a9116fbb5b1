// Stand-in for AMap search SDK's RegeocodeResult (com.amap.api.services is not served here): the type only.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
