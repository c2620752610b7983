package app.jackpot.log

import app.galtalin.db.GaltaLinInsertTask
import app.galtalin.db.GaltaLinStore
import com.navercorp.nng.android.sdk.NNGConfig

/**
 * Jackpot 서비스의 로그 데이터를 모아 전송하는 클래스입니다.
 */
open class GaltaLin {

    // jackpot 로그 이벤트타입
    enum class EventType(var value: String) {
        SCENE_ENTER("scene_enter"),
        CLICK("click"),
        EXPOSURE("exposure"),
        OCCUR("occur"),
        PERFORM("perform"),
        POSTBACK("postback"),
        SEARCH("search"),
        CREATE("create");
    }


    // 로그의 전송 방법을 결정합니다
    enum class SendMode {
        COLLECT, // 내부 DB에 모아서 전송
        DIRECT // 로그발생 즉시 전송
    }

    // 로그에 담을 수 있는 객체의 타입
    interface LogEvent {
        fun getName(): String
        fun getLabel(): String
        fun getType(): GaltaLin.EventType
    }

    // 로그 전송 처리 완료 여부 필드
    var flushed: Boolean = false

    // 시간 key 삽입 여부 필드
    var timeAdded: Boolean = false

    // 로그 데이터를 담을 맵
    var eventData: MutableMap<String, Any> = mutableMapOf()

    // 추가 데이터를 담을 맵
    var extraData: MutableMap<String, Any> = mutableMapOf()

    /**
     * Sends eventData once per call; flushed becomes true even when nothing was sent or sending
     * failed.
     */
    fun send(sendMode: SendMode) {
        // event_time and extra are added only on the first call, so a later send keeps the
        // original time.
        if (!timeAdded) {
            eventData["event_time"] = System.currentTimeMillis()
            if (extraData.isNotEmpty()) {
                eventData["extra"] = extraData
            }
            timeAdded = true
        }

        // 잭팟 로그 전송
        // An empty map skips sending entirely.
        eventData.takeIf { it.isNotEmpty() }?.let {
            try {
                // sendMode is honoured only in REAL mode; every other mode sends directly and
                // never writes to the DB.
                if (NNGConfig.apiMode == NNGConfig.ApiMode.REAL) {
                    when (sendMode) {
                        SendMode.COLLECT -> {
                            // DB에 로그를 저장하기 위한 클래스 생성
                            val jackpotStore = GaltaLinStore.getInstance()

                            // DB에 로그를 저장하기위해 Task 생성
                            val insertTask = GaltaLinInsertTask(jackpotStore, it)

                            // 비동기로 insert 작업
                            insertTask.execute()

                            // DB에 쌓인 로그를 전송
                            GaltaLinSender.sendCollectedLogs()
                        }
                        SendMode.DIRECT -> GaltaLinSender.sendDirect(it)
                    }
                } else {
                    GaltaLinSender.sendDirect(it)
                }
            } catch (e: Exception) {
                GaltaLinSender.LOGGER.logError(e)
            }
        }

        flushed = true

    }
}
