/*
 * Identifies an entry in the meta store at one of three levels (a model, a type within a model, or
 * an instance of a type) or at none, which is the void reference. It parses and prints a text form
 * "@model:type#instance". It derives coarser references by dropping the instance or the type,
 * throwing MetaStoreException when the level asked for is absent. Equality compares instance ids
 * when either side has one, and otherwise compares model id and type.
 */
package org.belbelia;

import java.io.Serializable;

public class Reference implements Serializable {

    private static final long serialVersionUID = -1369052234559039811L;

    /**
     * -1 means no model, an empty type means no type and 0 means no instance; the three together
     * form the void reference.
     */
    private long modelId;
    private String type;
    private long instanceId;

    /**
     * Caches the text form after the first non-void toString; the fields have no setters, so the
     * cache cannot go stale.
     */
    private String stringRep = null;

    public Reference() {
        modelId = -1L;
        type = "";
        instanceId = 0L;
    }

    /**
     * Accepts "" as the void reference; a null argument fails with NullPointerException at the
     * first indexOf. Without a leading "@", the whole string must be either a primitive type name,
     * giving model 1 with that type, or a unique id, giving a model-only reference.
     */
    public Reference(String ref) {

        modelId = -1L;
        type = "";
        instanceId = 0L;

        if (!"".equals(ref)) {

            if (ref.indexOf("/") >= 0 || ref.indexOf("[") >= 0 || ref.indexOf("]") >= 0) {
                throw new MetaStoreException(MetaStoreException.INVALID_REFERENCE_SYNTAX);
            }

            if (!ref.startsWith("@")) {
                if (BelbeLia.validPrimitive(ref)) {
                    modelId = 1L;
                    type = ref;
                } else if (BelbeLia.validUniqueId(ref)) {
                    modelId = ((Long) BelbeLia.stringToValue(BelbeLia.UNIQUE_ID, ref)).longValue();
                } else {
                    throw new MetaStoreException(MetaStoreException.INVALID_REFERENCE_SYNTAX);
                }
                return;
            }

            // With "@", for example "@M:T#I", the part before the colon becomes the model id, the
            // part after "#" becomes the instance id, and the rest, T, becomes the type; each part
            // is optional.
            ref = ref.substring(1);

            if (ref.indexOf(":") >= 0) {
                modelId = ((Long) BelbeLia.stringToValue(BelbeLia.UNIQUE_ID, ref.substring(0,
                        ref.indexOf(":")))).longValue();
                ref = ref.substring(ref.indexOf(":") + 1);
            }

            if (ref.indexOf("#") >= 0) {
                instanceId = ((Long) BelbeLia.stringToValue(BelbeLia.UNIQUE_ID, ref.substring(
                        ref.indexOf("#") + 1))).longValue();
                ref = ref.substring(0, ref.indexOf("#"));
            }

            // A type is checked only when one is present or an instance id was given, so "@M:"
            // yields a model-only reference.
            if (instanceId != 0L || !ref.equals("")) {
                if (BelbeLia.validIdentifier(ref)) {
                    type = ref;
                } else {
                    throw new MetaStoreException(MetaStoreException.INVALID_REFERENCE_SYNTAX);
                }
            }
        }
    }

    public Reference(long modelId) {
        this.modelId = modelId;
        type = "";
        instanceId = 0L;
    }

    public Reference(long modelId, String type) {
        this.modelId = modelId;
        this.type = type;
        instanceId = 0L;
    }

    public Reference(long modelId, String type, long instanceId) {
        this.modelId = modelId;
        this.type = type;
        this.instanceId = instanceId;
    }

    public Reference(Reference reference, long instanceId) {
        modelId = reference.modelId;
        type = reference.type;
        this.instanceId = instanceId;
    }

    /**
     * Turns any RuntimeException thrown while parsing, including MetaStoreException and
     * NullPointerException, into a null result.
     */
    public static Reference parse(String str) {
        Reference ret = null;
        try {
            ret = new Reference(str);
        } catch (RuntimeException e) {
            // unparsable input yields null
        }
        return ret;
    }

    public final boolean isVoidRef() {
        return modelId == -1L && "".equals(type) && instanceId == 0L;
    }

    public final boolean isModelRef() {
        return modelId != -1L;
    }

    public final boolean isTypeRef() {
        return modelId != -1L && !type.equals("");
    }

    /**
     * Needs a type and a non-zero instance id that BelbeLia accepts as a unique id; the model id
     * is not checked.
     */
    public final boolean isInstanceRef() {
        return !type.equals("") && instanceId != 0L &&
                BelbeLia.validUniqueId(instanceId);
    }

    public final Reference instanceRef() {
        if (!isInstanceRef()) {
            throw new MetaStoreException(MetaStoreException.EXPECTED_INSTANCE_REFERENCE);
        }
        return this;
    }

    public final Reference typeRef() {
        if (!isTypeRef()) {
            throw new MetaStoreException(MetaStoreException.EXPECTED_TYPE_REFERENCE);
        }
        // Returns itself when it already has no instance; otherwise returns a copy keeping only
        // model and type.
        return instanceId == 0L ? this : new Reference(modelId, type);
    }

    public final Reference modelRef() {
        if (!isModelRef()) {
            throw new MetaStoreException(MetaStoreException.EXPECTED_MODEL_REFERENCE);
        }
        return "".equals(type) && instanceId == 0L ? this : new Reference(modelId);
    }

    public final String toString() {
        if (stringRep != null) {
            return stringRep;
        }
        StringBuffer s = new StringBuffer("@");
        if (modelId != -1L) {
            s.append(Long.toHexString(modelId));
            s.append(":");
        }
        if (!type.equals("")) {
            s.append(type);
        }
        if (instanceId != 0L) {
            s.append("#");
            s.append(Long.toHexString(instanceId));
        }
        if (s.length() == 1) {
            // void reference
            return "";
        }
        stringRep = s.toString();
        return stringRep;
    }

    public final int primitiveType() {
        return BelbeLia.primitiveType(this);
    }

    public int hashCode() {
        // With an instance id, its low 32 bits are the hash; otherwise the hash is the model id
        // ORed with the type's hash. This matches equals, which compares only instance ids when
        // either side has one.
        return (int) (instanceId != 0L ? instanceId : (int) modelId | type.hashCode());
    }

    public boolean equals(Object o) {
        if (o == null) {
            // A null argument counts as equal to the void reference.
            return isVoidRef();
        } else if (o instanceof Reference) {
            Reference r = (Reference) o;
            return instanceId != 0L || r.instanceId != 0L ?
                    r.instanceId == instanceId :
                    (modelId == r.modelId && type.equals(r.type));
        } else {
            return false;
        }
    }

    public final boolean equalsByModel(Reference r) {
        return r != null && r.modelId == modelId;
    }

    public final static boolean equalsByModel(Reference a, Reference b) {
        // Two nulls are equal; a null on only one side is not.
        return a == null && b == null ? true : a != null ? a.equalsByModel(b) : false;
    }

    public final boolean equalsByType(Reference r) {
        return r != null && r.type.equals(type) && r.modelId == modelId;
    }

    public final static boolean equalsByType(Reference a, Reference b) {
        return a == null && b == null ? true : a != null ? a.equalsByType(b) : false;
    }

    public final boolean equalsByInstance(Reference b) {
        return b != null && b.instanceId == instanceId && b.type.equals(type) && b.modelId == modelId;
    }

    public final static boolean equalsByInstance(Reference a, Reference b) {
        return a == null && b == null ? true : a != null ? a.equalsByInstance(b) : false;
    }

    public final long getInstanceId() {
        return instanceId;
    }

    public final long getModelId() {
        return modelId;
    }

    public final String getType() {
        return type;
    }
}
