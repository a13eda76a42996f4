/*
 * Runs one sync round on the calling thread. SyncRequest encodes what the app already holds,
 * RequestExecutor sends it, and SyncParser checks the answer. sync then writes each returned file
 * into the provider's "files" directory and records its version and attributes in AttributeStore.
 * The files that were stored are announced together in one sync broadcast, then one by one.
 */
package unnamed;

import android.content.Context;

import com.google.flatbuffers.FlatBufferBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Syncs the cloud files: tells the server which versions this app has, stores the files and
 * attributes it answers with, and announces them through CloudManager's broadcasts.
 *
 * Request payload, a FlatBuffers table: 0 header (HeaderBuilder), 1 app_id, 2 client_id, 3 package,
 * 4 version_name, 5 forced [string], 6 known [KeyValueEntry file to version], 7 locale, 8 app_key,
 * 9 channel_id, 10 config_ids [string], 11 prefs [KeyValueEntry], 12 saved_value, 13 device_id,
 * 14 device_model, 15 network_type.
 *
 * Answer, read by FlatTableReader: count (number of files), flag 1 and the nested FileList
 * {0 server_time:long, 1 files:[FileEntry]}, FileEntry {0 key, 1 version:long, 2 content:[ubyte],
 * 3 attrs:[KeyValueEntry]}.
 */
public class CloudSyncModule extends AbstractSyncModule implements AbstractSyncModule.Callback {

    public CloudSyncModule(Context context) {
        super(context);
    }

    @Override
    public String getUrlPath() {
        return "/cloud/sync";
    }

    @Override
    public void sync() {
        Result<FileList> result = new RequestExecutor<FileList>(context, new SyncRequest(context, this), new SyncParser(context)).execute();
        // Building, sending and parsing happen in one blocking call; a null result, a nonzero code
        // or a missing list ends the round with nothing stored.
        if (result == null || result.code != 0 || result.data == null) {
            return;
        }
        FileList list = result.data;
        // Each stored record is stamped with the server's time, not the device clock, so
        // AttributeStore's time filter compares server times.
        long serverTime = list.serverTime();
        File dir = CacheDirectory.getDirectory(context, "files");
        // Insertion order keeps the server's file order in the broadcasts, and a key repeated in
        // the answer is named only once.
        Set<String> keys = new LinkedHashSet<>();
        for (int i = 0; i < list.filesLength(); i++) {
            FileEntry entry = list.file(i);
            String key = entry.key();
            // Keys that are empty or contain "/" or ".." are skipped, so every write stays inside
            // the files directory.
            if (key == null || key.isEmpty() || key.contains("/") || key.contains("..")) {
                continue;
            }
            try {
                // Writing to key.tmp and then renaming means the final file is only replaced by a
                // fully written one; a failed write or rename skips the key and leaves its old
                // record alone.
                File temp = new File(dir, key + ".tmp");
                Files.write(temp.toPath(), entry.content());
                if (!temp.renameTo(new File(dir, key))) {
                    continue;
                }
            } catch (IOException e) {
                continue;
            }
            // Attributes are recorded only after the file is in place, so AttributeStore never
            // lists a version whose file failed to save.
            AttributeStore.put(key, String.valueOf(entry.version()), entry.attributes(), serverTime);
            keys.add(key);
        }
        if (keys.isEmpty()) {
            return;
        }
        CloudManager.sendSyncBroadcast(context, keys, serverTime, new HashMap<String, ArrayList<Attribute.ParcelableAttribute>>());
        for (String key : keys) {
            CloudManager.sendDeleteBroadcast(key);
        }
    }

    public static class SyncRequest extends AbstractCloudModule {

        public SyncRequest(Context context, CloudSyncModule module) {
            super(context, "cloud", module, module);
        }

        @Override
        public byte[] getPayload() {
            FlatBufferBuilder builder = new FlatBufferBuilder();
            int header = HeaderBuilder.buildHeader(builder, 1, buildBody(), 0, 0);
            int forced = builder.createVectorOfTables(OffsetUtils.createStrings(builder, CloudManager.copyForcedKeys().toArray(new String[0])));
            ArrayList<Integer> knownEntries = new ArrayList<>();
            for (String key : AttributeStore.getKeys()) {
                // Each known file becomes a KeyValueEntry of its key and stored version string; a
                // record without a version sends "".
                knownEntries.add(KeyValueEntry.create(builder, builder.createString(key), builder.createString(AttributeStore.getVersion(key))));
            }
            int[] knownOffsets = new int[knownEntries.size()];
            for (int i = 0; i < knownOffsets.length; i++) {
                knownOffsets[i] = knownEntries.get(i);
            }
            int known = builder.createVectorOfTables(knownOffsets);
            // Config ids and prefs may be null; their slots then get offset 0, which addOffset
            // with a default of 0 leaves out of the table.
            int[] configIds = createConfigIds(builder);
            int[] prefs = createPrefs(builder);
            int[] fields = {header, createAppId(builder), createClientId(builder), createPackageName(builder), createVersionName(builder), forced, known,
                    createLocale(builder), createAppKey(builder), createChannelId(builder), configIds == null ? 0 : builder.createVectorOfTables(configIds),
                    prefs == null ? 0 : builder.createVectorOfTables(prefs), createSavedValue(builder), createDeviceId(builder), createDeviceModel(builder),
                    createNetworkType(builder)};
            // Every string, vector and nested table is created above, because FlatBuffers cannot
            // build them while a table is open; slot i takes fields[i].
            builder.startTable(fields.length);
            for (int slot = 0; slot < fields.length; slot++) {
                builder.addOffset(slot, fields[slot], 0);
            }
            builder.finish(builder.endTable());
            // Returns only the finished bytes, copied out of the builder's larger buffer.
            return builder.sizedByteArray();
        }
    }

    public static class SyncParser extends FlatBufferParser<FileList> {

        public SyncParser(Context context) {
            super(context);
        }

        /**
         * Null (a bad answer) unless the flag names a file list holding count files.
         */
        @Override
        public FileList parse(ByteBuffer content) {
            FlatTableReader root = FlatTableReader.getRootAs(content);
            // Any flag other than 1 means the answer carries no file list.
            if (root.getFlag() != 1) {
                return null;
            }
            FileList list = (FileList) root.getNested(new FileList());
            // The list must hold exactly count files; for example, count 3 with two entries
            // rejects the whole answer, so nothing from it is stored.
            return list != null && list.filesLength() == root.getCount() ? list : null;
        }
    }

    public static class FileList extends FlatTableBase {

        public long serverTime() {
            // Field offsets 4 and 6 are vtable slots 0 and 1 (4 + 2 × slot); an absent field reads
            // as 0.
            int o = offset(4);
            return o != 0 ? bb.getLong(o + bbPos) : 0;
        }

        public int filesLength() {
            int o = offset(6);
            return o != 0 ? __vector_len(o) : 0;
        }

        public FileEntry file(int j) {
            int o = offset(6);
            // Vector elements are 4-byte offsets, so element j sits j × 4 bytes past the vector
            // start (j = 2 is 8 bytes in); nothing checks j, so callers keep it below filesLength.
            return (FileEntry) union(new FileEntry(), __vector(o) + j * 4 - bbPos);
        }
    }

    public static class FileEntry extends FlatTableBase {

        public String key() {
            int o = offset(4);
            return o != 0 ? __string(o + bbPos) : null;
        }

        public long version() {
            int o = offset(6);
            return o != 0 ? bb.getLong(o + bbPos) : 0;
        }

        public byte[] content() {
            int o = offset(8);
            // An entry with no content gives an empty array, so an empty file is still written.
            if (o == 0) {
                return new byte[0];
            }
            int start = __vector(o);
            byte[] data = new byte[__vector_len(o)];
            for (int i = 0; i < data.length; i++) {
                data[i] = bb.get(start + i);
            }
            return data;
        }

        public Map<String, String> attributes() {
            Map<String, String> attributes = new HashMap<>();
            int o = offset(10);
            int count = o != 0 ? __vector_len(o) : 0;
            // Reads the same 4-byte element layout as the file list; when a key appears twice, the
            // last value wins in the map.
            int start = count > 0 ? __vector(o) : 0;
            for (int j = 0; j < count; j++) {
                KeyValueEntry entry = (KeyValueEntry) union(new KeyValueEntry(), start + j * 4 - bbPos);
                attributes.put(entry.key(), entry.value());
            }
            return attributes;
        }
    }
}
