/*
 * Packages the same thirty-two dialog values as the Lambda7 wrapper into a Composer-and-Int
 * function and sends them to playlistOrganizerDialogLambda8 instead. The values are fixed at
 * construction, and the composer and int come only from each invoke call.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composer
import com.obnofen.app.data.model.Channel

/** Holds the dialog's arguments and passes them on with the composer and its flags. */
class PlaylistOrganizerDialogLambda8(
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
   * Repeated invocations reuse the same captured references, because nothing here is reassigned.
   */
  override fun invoke(p1: Composer, p2: Int) {
    // The order here has to track the target's parameters. Adjacent same-typed values, such as the
    // four Int sizes or the many (Channel) -> Unit callbacks, would compile if swapped but would
    // be misrouted.
    playlistOrganizerDialogLambda8(this.enabled,this.channels,this.query,this.isLoading,this.name,this.groups,this.counts,this.onDismiss,this.onSearchChange,this.onRename,this.onDelete,this.onReorderChannels,this.onSelectChannel,this.onMoveChannelUp,this.onConfirm,this.onMoveChannelDown,this.rowContent,this.onRemoveChannel,this.onChannelsChanged,this.onGroupChanged,this.onGroupSelect,this.onGroupRemove,this.onGroupRename,this.onGroupMove,this.onChannelAdd,this.onChannelHide,this.onChannelShow,this.onChannelMark,this.width,this.height,this.padding,this.spacing,p1,p2)
  }
}
