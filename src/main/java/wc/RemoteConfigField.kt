package wc

/**
 * Names the remote-config key that fills the annotated field. With defaultWhenEmpty, an empty
 * remote value leaves the field's default in place.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class RemoteConfigField(
    val name: String,
    val defaultWhenEmpty: Boolean = false
)
