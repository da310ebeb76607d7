/*
 * Names a promo event with optional string parameters and builds its counter name by adding a
 * fixed prefix to the event name. Instances come only from the factories, and getCounter asks a
 * CounterFactory for that counter.
 */
package com.dradario.custoppromos

class PromoEvent private constructor(val name: String,
                                     val params: Map<String, String>? = null,
                                     private val counterName: String = COUNTER_PREFIX + name) {

    fun getCounter(factory: CounterFactory): Counter = factory.create(counterName)

    companion object {

        @JvmStatic
        fun createEvent(event: PromoConstants.DefaultEvents): PromoEvent = PromoEvent(event.getName())

        @JvmStatic
        @JvmOverloads
        fun fromString(name: String, params: Map<String, String>? = null): PromoEvent = PromoEvent(name, params)

        private const val COUNTER_PREFIX = "event_counter_"
    }

}
