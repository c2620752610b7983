package sdk.gson

/**
 * Marks the enum constant that EnumTypeAdapter reads for an unknown value.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class DefaultValue
