package com.github.kr328.clash

class ConfigLineEncryptor(
    private val activity: MainActivity,
    private val action: Int
) : (MatchResult) -> CharSequence {
    // 0 rewrites a port line, any other id a password line
    override fun invoke(matchResult: MatchResult) = when (action) {
        0 -> "port: ${activity.encrypt(matchResult.groupValues[1])}"
        else -> "password: \"${activity.encrypt(matchResult.groupValues[1])}\""
    }
}
