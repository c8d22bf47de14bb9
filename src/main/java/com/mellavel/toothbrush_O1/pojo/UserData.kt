package com.mellavel.toothbrush_O1.pojo

/**
 * The signed-in user as stored locally: the account typed at login and the login reply.
 */
class UserData {
    var user: String = ""
    var data: LoginResult? = null
}
