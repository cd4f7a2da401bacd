package com.obnofen.app.data.local

/**
 * Keeps no state of its own; every write goes straight to the dao passed in.
 */
class LocalStore(
    private val dao: ObnofenDao,
) {
    /**
     * Writes every kind of saved user preference to the database, one entity at a time,
     * in the order of the parameters.
     */
    suspend fun applyUserPrefs(
        favorites: List<FavoriteEntity>,
        watchProgress: List<WatchProgressEntity>,
        channelPrefs: List<ChannelPreferenceEntity>,
        groupPrefs: List<GroupPreferenceEntity>,
        customGroups: List<CustomChannelGroupEntity>,
        channelOverrides: List<ChannelOverrideEntity>,
        recentChannels: List<RecentChannelEntity>,
        lockedGroups: List<LockedGroupEntity>,
        hiddenBouquets: List<HiddenBouquetEntity>,
        customM3uChannels: List<CustomM3uChannelEntity>,
        kidsAllowedGroups: List<KidsAllowedGroupEntity>,
        smartZapHints: List<SmartZapEntity>,
    ) {
        // An exception from any upsert stops the loop, so the remaining entities and every later
        // list are not written. An empty list writes nothing for that kind, and duplicates within
        // a list are each passed to the dao in turn.
        favorites.forEach { dao.upsertFavorite(it) }
        watchProgress.forEach { dao.upsertWatchProgress(it) }
        channelPrefs.forEach { dao.upsertChannelPref(it) }
        groupPrefs.forEach { dao.upsertGroupPref(it) }
        customGroups.forEach { dao.upsertCustomGroup(it) }
        channelOverrides.forEach { dao.upsertChannelOverride(it) }
        recentChannels.forEach { dao.upsertRecentChannel(it) }
        lockedGroups.forEach { dao.upsertLockedGroup(it) }
        hiddenBouquets.forEach { dao.upsertHiddenBouquet(it) }
        customM3uChannels.forEach { dao.upsertCustomM3uChannel(it) }
        kidsAllowedGroups.forEach { dao.upsertKidsAllowedGroup(it) }
        smartZapHints.forEach { dao.upsertSmartZap(it) }
    }

}
