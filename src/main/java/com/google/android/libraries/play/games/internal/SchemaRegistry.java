/*
 * Builds a Schema for a message class from the SchemaInfo returned by a composite factory. In that
 * composite, ProtoMessageInfoFactory's instance comes first and NO_OP_FACTORY second.
 */
package com.google.android.libraries.play.games.internal;

public final class SchemaRegistry implements SchemaProvider {
    public static final MessageInfoFactory NO_OP_FACTORY = new NoOpMessageInfoFactory();
    public final MessageInfoFactory factory;

    public SchemaRegistry() {
        MessageInfoFactory[] factories = new MessageInfoFactory[2];
        factories[0] = ProtoMessageInfoFactory.getInstance();
        MessageInfoFactory noOp = SchemaRegistry.NO_OP_FACTORY;
        int state = SchemaSupport.STATE;
        factories[1] = noOp;
        CompositeMessageInfoFactory composite = new CompositeMessageInfoFactory(factories);
        byte[] emptyBytes = ProtoInternal.EMPTY_BYTES;
        factory = composite;
    }

    @Override
    public final Schema createSchema(final Class clazz) {
        int unknownState = UnknownFieldSchemas.STATE;
        if (!LiteMessageBase.class.isAssignableFrom(clazz)) {
            int state = SchemaSupport.STATE;
        }
        final SchemaInfo info = this.factory.messageInfoFor(clazz);
        // A present SchemaInfo takes the MessageSetSchemas path and never reaches the
        // MessageSchemas call below.
        if (info.isPresent()) {
            int state = SchemaSupport.STATE;
            return MessageSetSchemas.create(UnknownFieldSchemas.unknownFieldSchema(), ExtensionSchemaSource.lite(), info.getEncoding());
        }
        int state = SchemaSupport.STATE;
        // The extension source is null only when info.getFieldNumber() is 2, because then 2 - 1 !=
        // 1 is false. For 1 or 3, ExtensionSchemaSource.lite() is passed.
        return MessageSchemas.create(clazz, info, InstanceFactories.lite(), ListFieldSchemas.lite(), UnknownFieldSchemas.unknownFieldSchema(), (info.getFieldNumber() - 1 != 1) ? ExtensionSchemaSource.lite() : null, MapFieldSchemaSource.lite());
    }
}
