/*
 * Where a PlayCandidate came from: primary, alternate, or failover member.
 */
package com.obnofen.shared.failover

enum class PlayCandidateSource {
    PRIMARY,
    ALTERNATE,
    FAILOVER_MEMBER,
}
