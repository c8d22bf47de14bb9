/*
 * Subclasses the push SDK's JCommonService without adding any behaviour.
 */
package com.mellavel.toothbrush_O1.push

import cn.jpush.android.service.JCommonService

class JPushService : JCommonService()
