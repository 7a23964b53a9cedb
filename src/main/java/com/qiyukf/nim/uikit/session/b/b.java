/*
 * Plays audio chat messages through the inherited media player base, as one lazily created shared
 * instance. A play request is refused with an sdcard error string when a precondition check fails.
 * Otherwise an unread incoming message is marked read once the inherited play call succeeds. When
 * list mode is set with an adapter and the current message, the completion listener searches the
 * adapter's items for the next unread, received, downloaded audio message and plays it without a
 * prompt. Error, interrupt and e() clear list mode.
 */
package com.qiyukf.nim.uikit.session.b;

import android.content.Context;

import com.qiyukf.basesdk.c.d.g;
import com.qiyukf.nim.uikit.common.a.c;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.qiyukf.unicorn.api.msg.attachment.AudioAttachment;

import java.util.List;

public class b extends com.qiyukf.nim.uikit.common.media.a.a<IMMessage> {

    /**
     * Shared instance returned by i(); the next-message step also plays through it.
     */
    static com.qiyukf.nim.uikit.session.b.b j = null;

    /**
     * List mode: k, l and m are set together by a(boolean, c, IMMessage) and cleared with a(false,
     * null, null).
     */
    boolean k = false;

    c l = null;

    IMMessage m = null;

    private b(Context context) {
        super(context);
    }

    /**
     * 播放音频消息
     */
    private void a(IMMessage message, int streamType, boolean hasPrompt, long promptDelayTime) {
        if (com.qiyukf.nimlib.k.c.c.a()) {
            // The read update runs only when the inherited call returns true and the message
            // passes the unread-incoming-audio test.
            if (this.a(new a(message), streamType, hasPrompt, promptDelayTime)) {
                if (a(message)) {
                    // 将这条消息标为已读并更新消息状态
                    message.setStatus(MsgStatusEnum.read);
                    NIMClient.getService(MsgService.class).updateIMMessageStatus(message, false);
                }
            }
        } else {
            // When the check fails, nothing plays and the sdcard-not-exist error string is passed
            // to g.b.
            g.b(R.string.ysf_audio_record_sdcard_not_exist_error);
        }
    }

    /**
     * 播放下一音频消息
     */
    static boolean access$2900(com.qiyukf.nim.uikit.session.b.b player, c adapter, IMMessage playingMessage) {
        // Returns true only when it has started the next message. For example, items [sent audio,
        // playing B (read), received unread audio C] give index 1, then next 2, so C is played.
        List items = adapter.a();
        int index = 0;
        int next = -1;
        int find;
        // If the playing message is not in the list, index stays 0 and the scan starts from the
        // top.
        for (find = 0; find < items.size(); ++find) {
            if (((IMMessage) items.get(find)).equals(playingMessage)) {
                index = find;
                break;
            }
        }

        // The scan includes the playing message's own position, which it passes over only once
        // that message is marked read.
        for (find = index; find < items.size(); ++find) {
            if (a((IMMessage) items.get(find))) {
                next = find;
                break;
            }
        }

        boolean result = true;
        // With no candidate, list mode ends, and returning false lets onCompletion take its own
        // path.
        if (next == -1) {
            player.a(false, null, null);
            result = false;
        } else {
            IMMessage nextMessage = (IMMessage) items.get(next);
            AudioAttachment audio = (AudioAttachment) nextMessage.getAttachment();
            // A null shared instance or a missing attachment returns false without leaving list
            // mode.
            if (j != null && audio != null) {
                if (nextMessage.getAttachStatus() != AttachStatusEnum.transferred) {
                    player.a(false, null, null);
                    result = false;
                } else {
                    // 将这条消息标为已读并更新消息状态
                    if (nextMessage.getStatus() != MsgStatusEnum.read) {
                        nextMessage.setStatus(MsgStatusEnum.read);
                        NIMClient.getService(MsgService.class).updateIMMessageStatus(nextMessage, false);
                    }
                    // Plays with the stream type from player.b(), no prompt and zero delay; m then
                    // moves to this message so the next completion continues from it.
                    j.a(nextMessage, player.b(), false, 0);
                    player.m = nextMessage;
                    adapter.notifyDataSetChanged();
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    // 是否位接收到的未读音频消息
    private static boolean a(IMMessage item) {
        // All four must hold: an audio message, received, with its attachment transferred and not
        // yet read.
        return item.getMsgType() == MsgTypeEnum.audio
                && item.getDirect() == MsgDirectionEnum.In
                && item.getAttachStatus() == AttachStatusEnum.transferred
                && item.getStatus() != MsgStatusEnum.read;
    }

    public static com.qiyukf.nim.uikit.session.b.b i() {
        if (j == null) {
            synchronized (com.qiyukf.nim.uikit.session.b.b.class) {
                if (j == null) {
                    j = new com.qiyukf.nim.uikit.session.b.b(com.qiyukf.nim.uikit.b.a());
                }
            }
        }
        return j;
    }

    @Override
    protected final void a(com.qiyukf.nim.uikit.common.media.a.b bridge) {
        b listener = new b(this.d, bridge) {
            @Override
            public final void onCompletion() {
                // Each callback does nothing unless this.a() returns true.
                if (this.a()) {
                    com.qiyukf.nim.uikit.session.b.b.this.c();
                    boolean autoPlayNext = true;
                    if (com.qiyukf.nim.uikit.session.b.b.this.k && com.qiyukf.nim.uikit.session.b.b.this.l != null && com.qiyukf.nim.uikit.session.b.b.this.m != null) {
                        // autoPlayNext is true here exactly when no next message was started,
                        // which sends control to b(e) and a() below.
                        autoPlayNext = !access$2900(com.qiyukf.nim.uikit.session.b.b.this, com.qiyukf.nim.uikit.session.b.b.this.l, com.qiyukf.nim.uikit.session.b.b.this.m);
                    }

                    if (autoPlayNext) {
                        com.qiyukf.nim.uikit.session.b.b.this.b(com.qiyukf.nim.uikit.session.b.b.this.e);
                        com.qiyukf.nim.uikit.session.b.b.this.a();
                    }

                }
            }

            @Override
            public final void onError(String callbackType) {
                if (this.a()) {
                    super.onError(callbackType);
                    // Error and interrupt leave list mode so a later completion does not move on
                    // through the list.
                    com.qiyukf.nim.uikit.session.b.b.this.a(false, null, null);
                }
            }

            @Override
            public final void onInterrupt() {
                if (this.a()) {
                    super.onInterrupt();
                    com.qiyukf.nim.uikit.session.b.b.this.a(false, null, null);
                }
            }
        };
        this.d.setOnPlayListener(listener);
    }

    public final void a(IMMessage message, int streamType) {
        // Default play: prompt on, with a prompt delay of 500.
        this.a(message, streamType, true, 500L);
    }

    /**
     * 播放消息列表用的设置
     *
     * @param fromList 消息是否来自列表
     * @param adapter  消息列表
     * @param playing  当前播放消息
     */
    public final void a(boolean fromList, c adapter, IMMessage playing) {
        this.k = fromList;
        this.l = adapter;
        this.m = playing;
    }

    @Override
    public final void e() {
        super.e();
        // Leaves list mode after the inherited e() runs.
        this.a(false, null, null);
    }

    public final IMMessage j() {
        // Null unless d() returns true and e holds an a; then that object's c() is returned.
        return d() && a.class.isInstance(e) ? ((a) e).c() : null;
    }
}
