/*
 * Keeps one list, entries, that is read in two incompatible ways. addEntry, removeEntry and build
 * treat it as flat name/value string pairs for okhttp Headers. The lookup methods instead cast
 * each element to ModelEntry or TranscoderEntry and scan in insertion order. How an instance is
 * used must match what was put into it, or the casts fail.
 */
package app.viewmodel;

import app.loader.ModelLoader;
import okhttp3.Headers;
import app.registry.ModelEntry;
import kotlin.text.StringsKt;
import app.transcode.ResourceTranscoder;
import app.transcode.TranscoderEntry;
import app.transcode.UnitTranscoder;
import i2.Intrinsics;

import java.util.ArrayList;

public final class Registry {
    public final ArrayList entries;

    public Registry() {
        entries = new ArrayList(20);
    }

    /**
     * The type argument is not stored.
     */
    public Registry(int type) {
        // every variant starts with an empty list
        entries = new ArrayList();
    }

    public void addEntry(String name, String value) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(value, "value");
        final ArrayList entries = this.entries;
        entries.add(name);
        // Name and trimmed value are appended as two adjacent elements, so names sit at even
        // indexes and values at odd ones.
        entries.add(StringsKt.trim(value).toString());
    }

    public Headers build() {
        return Headers.of((String[]) entries.toArray(new String[0]));
    }

    public synchronized ModelLoader getModelLoader(Class modelClass) {
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            ModelEntry entry = (ModelEntry)entries.get(i);
            // The first registered entry whose dataClass is the given class or one of its
            // supertypes wins. Returns null when none matches.
            if (entry.dataClass.isAssignableFrom(modelClass)) {
                return entry.loader;
            }
        }

        return null;
    }

    public synchronized ResourceTranscoder getTranscoder(Class resourceClass, Class transcodedClass) {
        // When the resource already is the target type, the identity transcoder is returned
        // without scanning.
        if (transcodedClass.isAssignableFrom(resourceClass))
            return UnitTranscoder.IDENTITY;

        for (TranscoderEntry entry : (ArrayList<TranscoderEntry>) entries) {
            if (entry.resourceClass.isAssignableFrom(resourceClass) && transcodedClass.isAssignableFrom(entry.transcodedClass))
                return entry.transcoder;
        }

        throw new IllegalArgumentException("No transcoder registered to transcode from " + resourceClass + " to " + transcodedClass);
    }

    public synchronized ArrayList getTranscodeClasses(Class resourceClass, Class transcodedClass) {
        ArrayList transcoders = new ArrayList();
        if (transcodedClass.isAssignableFrom(resourceClass)) {
            transcoders.add(transcodedClass);
            return transcoders;
        }

        for (TranscoderEntry entry : (ArrayList<TranscoderEntry>) entries) {
            // Each transcoded class is kept once, in registration order.
            if (entry.resourceClass.isAssignableFrom(resourceClass)
                && transcodedClass.isAssignableFrom(entry.transcodedClass)
                && !transcoders.contains(entry.transcodedClass))
                transcoders.add(entry.transcodedClass);
        }

        return transcoders;
    }


    public void removeEntry(String name) {
        int i = 0;
        while (i < entries.size()) {
            if (StringsKt.equals(name, (String) entries.get(i), true)) {
                entries.remove(i);
                entries.remove(i);
                // After a pair is removed, the next pair shifts into slot i, so i is wound back to
                // check it. Example: with [a,1,A,2,b,3] and name "a", both the a pair and the A
                // pair are removed, leaving [b,3].
                i -= 2;
            }
            i += 2;
        }
    }
}
