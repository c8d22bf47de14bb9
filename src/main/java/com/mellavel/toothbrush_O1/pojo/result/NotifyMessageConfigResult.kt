/*
 * Result wrapper whose data holds a single nullable rule string.
 */
package com.mellavel.toothbrush_O1.pojo.result

class NotifyMessageConfigResult : BaseResult() {

    var data: RuleInfo? = null

    class RuleInfo {
        var rule: String? = null
    }

}
