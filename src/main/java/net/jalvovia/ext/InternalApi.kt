package net.jalvovia.ext

/**
 * Marker annotation that is kept in class files but not visible at runtime.
 */
@Retention(AnnotationRetention.BINARY)
@Target(
  AnnotationTarget.CONSTRUCTOR,
  AnnotationTarget.CLASS,
  AnnotationTarget.FUNCTION,
)
/**
 * Makes this annotation appear in generated documentation of annotated elements.
 */
@MustBeDocumented
annotation class InternalApi
