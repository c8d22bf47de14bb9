/*
 * Country name and dialing code pair, defaulting to China and +86.
 */
package com.mellavel.toothbrush_O1.pojo

class CountryInfo {
    var name = "中国"
    var code = "+86"
}
