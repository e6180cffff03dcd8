/*
 * Offers one quick-note control to Android's device controls. Both publishers hand the subscriber
 * a subscription through onRequest and send the control only when the subscriber requests it. The
 * control tile's PendingIntent and performControlAction both open MainActivity in a new task.
 * createPublisherFor sends the control only if the requested IDs include CONTROL_ID, and completes
 * in either case.
 */
package com.example.compose.jetsurvey.controls

import android.app.PendingIntent
import android.content.Intent
import android.graphics.drawable.Icon
import android.service.controls.Control
import android.service.controls.ControlsProviderService
import android.service.controls.DeviceTypes
import android.service.controls.actions.ControlAction
import com.example.compose.jetsurvey.MainActivity
import com.example.compose.jetsurvey.R
import java.util.concurrent.Flow
import java.util.function.Consumer

/**
 * 기기 제어(Device Controls)에 빠른 노트 컨트롤을 제공하는 클래스
 */
class NotionControlsProvider : ControlsProviderService() {

    /**
     * This ID is shared by the builder in createControl and the filter in createPublisherFor, so a
     * control the system has saved under this ID is found again when it asks for it.
     */
    private val CONTROL_ID = "notion_quick_note"

    override fun createPublisherForAllAvailable(): Flow.Publisher<Control> {
        return Flow.Publisher { subscriber ->
            onRequest(subscriber) {
                subscriber.onNext(createControl())
                subscriber.onComplete()
            }
        }
    }

    override fun createPublisherFor(subscribedControls: MutableList<String>): Flow.Publisher<Control> {
        return Flow.Publisher { subscriber ->
            onRequest(subscriber) {
                // If the system asks only for other IDs, the stream completes without sending
                // anything.
                if (subscribedControls.contains(CONTROL_ID)) {
                    subscriber.onNext(createControl())
                }
                subscriber.onComplete()
            }
        }
    }

    /**
     * Flow's protocol: the subscriber gets its subscription first, and the controls once it requests them.
     */
    private fun onRequest(subscriber: Flow.Subscriber<in Control>, send: () -> Unit) =
        subscriber.onSubscribe(object : Flow.Subscription {
            override fun request(n: Long) = send()
            override fun cancel() {}
        })

    override fun performControlAction(
        controlId: String,
        action: ControlAction,
        consumer: Consumer<Int>
    ) {
        // 컨트롤 액션 실행 - 앱의 메인 화면을 실행
        val intent = Intent(this, MainActivity::class.java)
        // Starting an activity from a service context, which is not an activity, needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)

        // 성공 상태를 반환
        consumer.accept(ControlAction.RESPONSE_OK)
    }

    /**
     * Control 생성
     */
    private fun createControl(): Control {
        val context = this

        // 컨트롤을 탭했을 때 실행될 Intent
        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // With request code 0 and FLAG_UPDATE_CURRENT, each call maps to the same PendingIntent
        // rather than adding a new one, and FLAG_IMMUTABLE stops other apps from changing its
        // intent.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // STATUS_OK marks the control as reachable, so the system shows it as a working tile.
        return Control.StatefulBuilder(CONTROL_ID, pendingIntent)
            .setTitle(getString(R.string.app_name))
            .setSubtitle(getString(R.string.device_control_subtitle))
            .setStructure(getString(R.string.app_tagline))
            .setDeviceType(DeviceTypes.TYPE_UNKNOWN)
            .setStatus(Control.STATUS_OK)
            .setCustomIcon(Icon.createWithResource(context, R.mipmap.ic_launcher))
            .build()
    }
}
