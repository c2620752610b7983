/*
 * Sends the logs already stored in GaltaLinStore as one batch and tells the optional listener when
 * the attempt ends, passing back the timestamp given at construction. run calls sendCollectedLogs,
 * which reads selectSendingLogs and wraps the rows in a JackpotBody with
 * GaltaLinHelper.buildLogParams. The request is enqueued on the path from getApiPathSuffix. The
 * callbacks then choose between one resend, deleting the sending logs, or calling
 * updateStatusReady when the call did not succeed. retryCount is the only state shared between the
 * request and its callbacks.
 */
package app.jackpot.log

import android.content.Context
import app.galtalin.db.GaltaLinStore
import app.net.api.JackpotCallback
import app.net.api.ServiceFactory
import app.api.error.ApiExceptionHandler
import app.net.api.option.ApiOptions
import app.screen.DeviceInfo
import app.screen.log.Logger
import com.navercorp.nng.android.sdk.api.entity.statics.JackpotBody
import com.navercorp.nng.android.sdk.api.entity.statics.JackpotResponse
import com.navercorp.nng.android.sdk.api.service.JackpotService

/**
 * 모아서 전송하는 스레드입니다.
 *
 */
internal class GaltaLinCollectSendTask(
    context: Context,
    private val timestamp: Long,
    private val listener: GaltaLinSender.SendCompleteListener?
) : Runnable {

    /**
     * Counts resends for this instance and caps them at one. It goes back to 0 after a response
     * that is not resent, or after a request error, so a later run of the same instance can resend
     * again.
     */
    private var retryCount: Int = 0

    companion object {
        private val LOGGER = Logger.create("GaltaLinCollectSendTask")
    }

    /**
     * sendCollectedLogs
     *
     * DB에 Insert된 로그와 함께 API를 호출합니다.
     */
    private fun sendCollectedLogs() {

        // Jackpot 오브젝트 접근
        val jackpotStore = GaltaLinStore.getInstance()

        // 전송할 로그
        val logListToSend = ArrayList<Map<String, Any>>()

        jackpotStore.selectSendingLogs().let { logList ->
            logListToSend.addAll(logList)
        }

        // With no stored logs no request is made, but the listener is still told, so it hears back
        // even on an empty run.
        if (logListToSend.size > 0) {
            val dataService: JackpotService =
                ServiceFactory.getInstance()
                    .createService(JackpotService::class.java, ApiOptions.statics)

            // 호출 파라미터 구성
            val jackpotBody: JackpotBody =
                JackpotBody(
                    GaltaLinHelper.buildLogParams(),
                    logListToSend
                )

            val baseCall = dataService.sendLog(
                GaltaLinHelper.getApiPathSuffix(),
                jackpotBody
            )

            // 전송 호출
            baseCall.enqueue(
                object : JackpotCallback<JackpotResponse>() {
                    override fun onResponse(baseResponse: Any) {
                        val response = baseResponse as JackpotResponse

                        // 응답 코드가 2 이상이면 최대 1회 재전송
                        if (response.getCode() >= 2 && retryCount < 1) {
                            LOGGER.warn(
                                "Jackpot retry::%s(%s):%s",
                                DeviceInfo.getDeviceIdProvider().getDeviceId(),
                                response.getCode(), response.getMessage()
                            )
                            // Raised before the resend, so the nested call sees 1 and cannot
                            // resend again. The resend rereads the store instead of reusing
                            // logListToSend. Example: code 3 resends once, and a second code 3
                            // then deletes.
                            retryCount++
                            sendCollectedLogs() // 재전송
                        } else {
                            // Reached for codes below 2, and also when the code stays at 2 or
                            // above after the one resend, so those logs are deleted as well.
                            GaltaLinStore.getInstance().deleteSendingLogs()
                            retryCount = 0
                        }
                    }

                    override fun onFinished(success: Boolean) {
                        // jackpot 로그 전송이 실패했으면 DB를 ready 상태로 변경합니다.
                        if (!success) {
                            GaltaLinStore.getInstance().updateStatusReady()
                        }

                        // 전송 타임스템프와 함께 sdk로 전송 완료된 사실을 전달합니다.
                        listener?.onSendComplete(timestamp)
                    }
                },
                object : ApiExceptionHandler() {
                    override fun showErrorToast(statusCode: Int, errorCode: Int, msg: String) {
                        super.showErrorToast(statusCode, errorCode, msg)
                        LOGGER.warn(
                            "Jackpot onError:%s(%s)",
                            DeviceInfo.getDeviceIdProvider().getDeviceId(),
                            msg
                        )
                        // Clears the counter after the base handler has run, so a failed request
                        // does not use up the resend for a later run.
                        retryCount = 0
                    }
                }
            )

        } else {
            LOGGER.debug("GaltaLin Size = 0")
            // sdk에게 전송이 정상 완료되었음을 전달합니다
            listener?.onSendComplete(timestamp)
        }
    }

    override fun run() {
        sendCollectedLogs()
    }
}
