/*
 * Records a field's type, the containing message's default instance and, for message-typed fields,
 * the field message's default instance, checking them once at construction.
 */
package com.google.android.libraries.play.games.internal;

public final class FieldInfo extends FieldInfoBase {
    public final ExtensionDescriptor fieldType;
    public final MessageBase messageDefaultInstance;
    public final MessageBase containingTypeDefaultInstance;

    /**
     * containingTypeDefaultInstance must be non-null. messageDefaultInstance may be null unless
     * fieldType.javaType is MESSAGE. fieldType is dereferenced, so a null one throws
     * NullPointerException.
     */
    public FieldInfo(final MessageBase containingTypeDefaultInstance, final Object o, final MessageBase messageDefaultInstance, final ExtensionDescriptor fieldType, final Class clazz) {
        if (containingTypeDefaultInstance == null) {
            throw new IllegalArgumentException("Null containingTypeDefaultInstance");
        }
        if (fieldType.javaType == FieldJavaType.MESSAGE && messageDefaultInstance == null) {
            throw new IllegalArgumentException("Null messageDefaultInstance");
        }
        this.containingTypeDefaultInstance = containingTypeDefaultInstance;
        this.messageDefaultInstance = messageDefaultInstance;
        this.fieldType = fieldType;
    }
}
