/*
 * Delivers each posted EventObject synchronously, on the posting thread, to every listener in one
 * process-wide set.
 */
package com.mellavel.toothbrush_O1.utils

object EventBus {
    interface Event {
        fun event(obj: EventObject)
    }

    val mList: HashSet<Event> = HashSet()

    fun post(obj: EventObject) {
        // Iterates over a copy so that listeners can register or unregister while handling an
        // event.
        for (e in ArrayList(mList)) {
            e.event(obj)
        }
    }

    fun register(event: Event) {
        mList.add(event)
    }

    fun unRegister(event: Event) {
        mList.remove(event)
    }

    class EventObject(var eventType: Int, var msg: Any?)
}
