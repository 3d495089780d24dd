// Stand-in for the annotation library's marker (not served): names the service interface a class is
// listed under in META-INF/services (the list is kept by hand there; no processor runs here).
package app.annotations.retained

import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class TypeListMarker(vararg val value: KClass<*>)
