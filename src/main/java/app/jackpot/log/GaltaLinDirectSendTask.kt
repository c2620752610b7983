/*
 * Sends one log map at once, without going through the store, in a JackpotBody with the shared
 * parameters from GaltaLinHelper. run calls sendLog, which enqueues the request. Code 1 counts as
 * accepted, code 2 is resent at most once, and other codes are dropped. When the request fails
 * through the error handler, the log is handed to GaltaLinInsertTask instead. No completion is
 * reported to any listener.
 */
package app.jackpot.log

import app.galtalin.db.GaltaLinInsertTask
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
 * 로그 발생 즉시 전송하는 스레드
 *
 */
internal class GaltaLinDirectSendTask(private val log: Map<String, Any>) : Runnable {

    companion object {
        private val LOGGER = Logger.create("GaltaLinDirectSendTask")
    }

    /**
     * Never set back to 0 in this class, so one instance resends at most once in its lifetime.
     */
    private var retryCount: Int = 0

    /**
     * sendLog
     * 로그를 전송합니다.
     */
    private fun sendLog() {
        LOGGER.debug("send call start")
        val dataService: JackpotService =
            ServiceFactory.getInstance().createService(JackpotService::class.java, ApiOptions.statics)

        // 호출 파라미터 구성
        val jackpotBody: JackpotBody = JackpotBody(
            GaltaLinHelper.buildLogParams(),
            log
        )

        val baseCall =
            dataService.sendLog(
                GaltaLinHelper.getApiPathSuffix(),
                jackpotBody
            )

        // 전송 호출
        baseCall.enqueue(
            object : JackpotCallback<JackpotResponse>() {
                override fun onResponse(baseResponse: Any) {
                    val response = baseResponse as JackpotResponse
                    // Only code 1 passes without further action. For example, code 2 with
                    // retryCount 0 is resent, while code 3 or a second code 2 is neither resent
                    // nor stored.
                    if (response.getCode() != 1) {
                        // 응답 코드가 2이면 최대 1회 재전송
                        if (response.getCode() == 2 &&
                            retryCount < 1
                        ) {
                            LOGGER.debug(
                                "Jackpot retry::%s(%s):%s",
                                DeviceInfo.getDeviceIdProvider().getDeviceId(),
                                response.getCode(),
                                response.getMessage()
                            )
                            // Increments before calling sendLog again, which rebuilds the service
                            // and the parameters from scratch, so values such as device_id are
                            // read again.
                            retryCount++
                            sendLog() // 재전송
                        }
                    }
                }
            },
            object : ApiExceptionHandler() {
                // On a request error the log goes into GaltaLinStore, the same store the collect
                // task reads, instead of being retried here.
                override fun showErrorToast(
                    statusCode: Int,
                    errorCode: Int,
                    msg: String
                ) {
                    super.showErrorToast(statusCode, errorCode, msg)
                    LOGGER.debug("send call onErrors")
                    LOGGER.debug(
                        "Jackpot onError:GaltaLinDirectSendTask:%s(%s)::saveLogToDb",
                        DeviceInfo.getDeviceIdProvider().getDeviceId(),
                        msg
                    )
                    //  jackpot 전송 오류 발생 시 DB에 로그를 보관합니다.
                    val insertTask = GaltaLinInsertTask(GaltaLinStore.getInstance(), log)
                    // Stores the same map that was passed to the constructor, so the stored log
                    // matches what was sent.
                    insertTask.execute()
                }
            }
        )
    }

    override fun run() {
        sendLog()
    }


}
