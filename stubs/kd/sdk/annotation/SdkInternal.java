// Stand-in for the host platform's class of the same name: a plain marker annotation.
package kd.sdk.annotation;

public @interface SdkInternal {
}
