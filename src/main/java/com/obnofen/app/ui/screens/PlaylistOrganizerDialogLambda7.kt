/*
 * Wraps a composable content call as a two-argument function of a Composer and an Int. The
 * thirty-two dialog values are captured at construction and passed unchanged to
 * playlistOrganizerDialogLambda7. The composer and the int arrive only at invoke time and are
 * passed last.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composer
import com.obnofen.app.data.model.Channel

/** Holds the dialog's arguments and passes them on with the composer and its flags. */
class PlaylistOrganizerDialogLambda7(
    val enabled: Boolean,
    val channels: List<Channel>,
    val query: String,
    val isLoading: Boolean,
    val name: String,
    val groups: List<String>,
    val counts: Map<String, Int>,
    val onDismiss: () -> Unit,
    val onSearchChange: (String) -> Unit,
    val onRename: (String) -> Unit,
    val onDelete: (String) -> Unit,
    val onReorderChannels: (Int, Int) -> Unit,
    val onSelectChannel: (Channel) -> Unit,
    val onMoveChannelUp: (Channel) -> Unit,
    val onConfirm: () -> Unit,
    val onMoveChannelDown: (Channel) -> Unit,
    val rowContent: (Channel, androidx.compose.ui.unit.Dp, Boolean) -> Unit,
    val onRemoveChannel: (Channel) -> Unit,
    val onChannelsChanged: (Channel, String) -> Unit,
    val onGroupChanged: (Channel, String) -> Unit,
    val onGroupSelect: (String) -> Unit,
    val onGroupRemove: (String) -> Unit,
    val onGroupRename: (String) -> Unit,
    val onGroupMove: (String) -> Unit,
    val onChannelAdd: (Channel) -> Unit,
    val onChannelHide: (Channel) -> Unit,
    val onChannelShow: (Channel) -> Unit,
    val onChannelMark: (Channel) -> Unit,
    val width: Int,
    val height: Int,
    val padding: Int,
    val spacing: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * All properties are vals, so repeated invocations forward the same captured references each
   * time.
   */
  override fun invoke(p1: Composer, p2: Int) {
    // The argument order must match the target's parameter order. Many neighbours share a type,
    // such as onRename and onDelete or width, height, padding and spacing, so a swap would still
    // compile but would send values to the wrong parameter.
    playlistOrganizerDialogLambda7(this.enabled,this.channels,this.query,this.isLoading,this.name,this.groups,this.counts,this.onDismiss,this.onSearchChange,this.onRename,this.onDelete,this.onReorderChannels,this.onSelectChannel,this.onMoveChannelUp,this.onConfirm,this.onMoveChannelDown,this.rowContent,this.onRemoveChannel,this.onChannelsChanged,this.onGroupChanged,this.onGroupSelect,this.onGroupRemove,this.onGroupRename,this.onGroupMove,this.onChannelAdd,this.onChannelHide,this.onChannelShow,this.onChannelMark,this.width,this.height,this.padding,this.spacing,p1,p2)
  }
}
