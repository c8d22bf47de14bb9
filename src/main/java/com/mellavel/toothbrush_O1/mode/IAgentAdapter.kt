/*
 * Contract for a mode: two tab labels, a button label, the agent binding, and phone or email
 * submission.
 */
package com.mellavel.toothbrush_O1.mode

interface IAgentAdapter {
    fun dealByPhone(phone: String, paw: String, code: String)
    fun dealByEmail(email: String, paw: String, code: String)
    fun getTabNames(): Array<String>
    fun getDealButtonName(): String
    fun setLoginMobileOrEmailAgent(agent: LoginMobileOrEmailAgent)
}
