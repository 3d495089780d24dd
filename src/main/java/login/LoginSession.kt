package login

class LoginSession {

    @JvmField
    public var status = 0
    private var token: String? = null
    @JvmField
    public var code: Int = -1000
    @JvmField
    public var userId: String? = null
    @JvmField
    public var loginName: String? = null // maybe null.
    @JvmField
    public var identityKey: String? = null // maybe null.
    @JvmField
    public var loginExtra: String? = null
    private var isPhoneBound = false
    private var isEmailBound = false
    @JvmField
    public var verified = false
    @JvmField
    public var nickname: String? = null
    private var isLoginAllowed = false

    fun getToken(): String? = token

    fun isEmailBound(): Boolean = isEmailBound

    // true when both the identity key and the login name are set
    fun isIdentityEmpty(): Boolean {
        var isEmpty: Boolean = true
        identityKey. let {
            s -> when (s.isNullOrEmpty()) {
                false -> {run {
                    // Reached only when identityKey is non-empty, so a null or empty loginName
                    // still counts as empty.
                    loginName.let {t -> if (t?.isEmpty() == false) {isEmpty = false}}
                }}
                else -> {}
            }
        }
        return !isEmpty
    }

    fun isLoginAllowed(): Boolean = isLoginAllowed

    // true when the identity check passes and the user id is set
    fun isAnonymous(): Boolean {
        var isAnon = false
        if (isIdentityEmpty()) {
            userId?.let { ui ->
                if (ui.isNotEmpty()) {isAnon = true}
            }
        }
        return isAnon
    }

    fun isPhoneBound(): Boolean = isPhoneBound

    /**
     * Leaves nickname and isLoginAllowed unchanged.
     */
    public fun reset() {
        // Reset status is -1, unlike the initial 0, so a reset session can be told from a new one.
        status = -1
        code = -1000
        loginName = null
        identityKey = null
        loginExtra = null
        userId = null
        token = null
        isPhoneBound = false
        isEmailBound = false
        verified = false
    }

    public fun setEmailBound(emailBound: Boolean) {
        isEmailBound = emailBound
    }

    public fun setLoginAllowed(loginAllowed: Boolean) {
        isLoginAllowed = loginAllowed
    }

    public fun setPhoneBound(phoneBound: Boolean) {
        isPhoneBound = phoneBound
    }

    public fun setToken(token: String?) {
        this.token = token
    }

    // The same fields under the names of the other user-info scheme: the token is kept as
    // mailAddress, the server's cpUid as phoneNumber (identityKey), its uid as loginName,
    // showName as userId, registerChannelId as nickname and whetherUpgrade as verified.
    var mailAddress: String?
        get() = token
        set(value) { token = value }

    var phoneNumber: String?
        get() = identityKey
        set(value) { identityKey = value }

    var loginType: Int
        get() = status
        set(value) { status = value }

    val uid: String?
        get() = identityKey

    val longUid: String?
        get() = loginName

    val showName: String?
        get() = userId

    val isRelated: Boolean
        get() = isEmailBound

    val isCanUpgrade: Boolean
        get() = verified

    val registerChannelId: String?
        get() = nickname

}
