/*
 * Caches web service responses and other serializable values in two layers: in-memory HashMaps in
 * front of Java-serialized files under the app's files directory. putResponse filters responses
 * through SyncIntervals and strips some fields before storing them. It then writes each response
 * into a folder chosen by resolveDir: a per-login folder, or the shared WebServiceCache root for
 * serverinfo and shopinfo keys. putObject, getObject, putJson and getJson always use the root and
 * a separate map. Reads check memory first and fall back to the file without refilling memory.
 * Deletions run rm through Runtime.exec, and first creation of the singleton removes the
 * WebServiceCacheEmpty folder.
 */
package app.http4;

import android.util.Log;

import app.model.UserProfile;
import app.model.Response2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.crypto.SyncIntervals;

import org.json.JSONObject;

import app.MilaFen;

/**
 * Most public methods are synchronized on the single instance. getInstance, toStringList,
 * getCacheFolder, getUserFolder and putJson are not, though putJson takes the lock through
 * putObject.
 */
public class WebServiceCache {
    /**
     * Created lazily by getInstance and never reset.
     */
    private static WebServiceCache instance = null;
    /**
     * Responses keyed by cache key, such as consumerget, and cast to Response2 on read. Only
     * putResponse adds entries; disk reads never do. clearMemory and clearKeepingInfo empty the
     * map.
     */
    private HashMap responses = new HashMap<>();
    /**
     * In-memory copies of putObject values keyed by file name. Only putObject adds entries;
     * deleteObject and clearAll remove them, and clearMemory leaves them alone.
     */
    private HashMap objects = new HashMap<>();
    private final String tag = "Cache";
    private boolean busy = false;

    private WebServiceCache() {}

    /**
     * The first call builds the instance and deletes the WebServiceCacheEmpty folder, so anything
     * stored there earlier is gone before the first read from it.
     */
    public static WebServiceCache getInstance() {
        if (instance == null) {
            instance = new WebServiceCache();
            instance.deleteEmptyFolder();
        }
        return instance;
    }


    /**
     * Returns a new list holding only the String elements of obj, in order; for example, ["a", 3,
     * "b"] gives ["a", "b"]. A null or non-List argument returns the shared immutable empty list,
     * so callers must not add to that result.
     */
    public static List toStringList(Object obj) {
        if (obj instanceof List) {
            List clist = (List) obj;
            List result = new ArrayList();
            try {
                for (Object item : clist) {
                    if (item instanceof String) {
                        String s = (String) item;
                        result.add(s);
                    }
                }
            } catch (Exception e) {
                Log.e("Cache", "ClassCastException", e);
            }
            return result;
        }
        return Collections.emptyList();
    }

    /**
     * Returns true when folder is null or already exists; otherwise returns the result of mkdirs,
     * which also creates missing parents. False means the directory could not be made.
     */
    private boolean ensureDir(File folder) {
        boolean ok = true;
        if (folder != null && !folder.exists()) {
            try {
                ok = folder.mkdirs();
                if (!ok) {
                    Log.e(tag, "Cannot create dir " + folder);
                }
            } catch (Exception e) {
                ok = false;
                Log.e(tag, "createDir exception", e);
            }
        }
        return ok;
    }

    // Locking hook; does nothing.
    private void setLocked(boolean lock) {
    }

    /**
     * consumerset is checked under the consumerget setting, matching putResponse, which stores
     * both keys under consumerget. SyncIntervals.isEnabled makes the actual decision.
     */
    private boolean isAllowedKey(String key) {
        if (key.equals("consumerset")) {
            key = "consumerget";
        }
        SyncIntervals intervals = SyncIntervals.getInstance();

        return intervals.isEnabled(key);
    }

    /**
     * Only the responses map is cleared; the objects map keeps its entries.
     */
    private synchronized void clearMemory() {
        if (responses != null) {
            responses.clear();
        }
    }

    /**
     * Keeps the serverinfo and shopinfo entries, which resolveDir stores outside any user folder,
     * and drops every other response.
     */
    private synchronized void clearKeepingInfo() {
        Response2 response1 = (Response2) responses.get("serverinfo");
        Response2 response2 = (Response2) responses.get("shopinfo");
        responses.clear();
        if (response1 != null) {
            responses.put("serverinfo", response1);
        }
        if (response2 != null) {
            responses.put("shopinfo", response2);
        }
    }

    /**
     * Returns false when dir is missing or is a plain file. For a directory, it returns whether rm
     * -Rf could be started and waited on, as reported by runShell.
     */
    private boolean deleteDir(File dir) {
        boolean result = false;
        try {
            if (!dir.exists()) {
                return false;
            }
            File cacheFolder = getCacheFolder();
            if (dir.isDirectory()) {
                if (dir.getName().equals(cacheFolder.getName())) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Delete cache directory ").append(
                            dir.getAbsolutePath());
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Delete directory ").append(
                            dir.getAbsolutePath());
                }
                String str = "rm -Rf " + dir.getAbsolutePath();
                result = runShell(str);
            }
        } catch (Exception e) {
            result = false;
            Log.e(tag, "deleteDir exception", e);
        }
        return result;
    }


    /**
     * Clears memory except the two info entries, then deletes each subdirectory of the cache root,
     * which covers every per-user folder. Files lying directly in the root stay, such as the
     * serverinfo and shopinfo responses and the putObject files.
     */
    private void deleteSubDirs() {
        clearKeepingInfo();
        try {
            File folder = getCacheFolder();
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("delete ").append(file.getAbsolutePath());
                        runShell("rm -Rf " + file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(tag, "deleteDirsInCacheFolder exception", e);
        }
    }

    /**
     * Removes the folder that resolveDir picks when the login identity is an empty string. Returns
     * false when that folder is absent or the command fails to run.
     */
    private boolean deleteEmptyFolder() {
        File folder = getEmptyCacheFolder();
        boolean result = false;
        try {
            if (folder.exists() && folder.isDirectory()) {
                if (folder.getName().equals(folder.getName())) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Delete cache directory ").append(
                            folder.getAbsolutePath());
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Delete directory ").append(
                            folder.getAbsolutePath());
                }
                result = runShell("rm -Rf " + folder.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e(tag, "deleteEmpty exception", e);
        }
        return result;
    }

    /**
     * Removes only existing regular files; a null, missing or directory argument returns false
     * without running a command.
     */
    private boolean deleteFile(File f) {
        boolean deleted = false;
        try {
            if (f != null && f.exists() && f.isFile()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Delete ").append(f.getAbsolutePath());
                deleted = runShell("rm -f " + f.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e(tag, "deleteFile exception", e);
        }
        return deleted;
    }

    /**
     * For consumerget, clears the session token on the UserProfile returned by getDataAs when one
     * is set. It then removes fields from the response JSON before putResponse caches and
     * serializes the response.
     */
    private void prepareForStore(String key, Response2 resp) {
        if (key.equals("consumerget")) {
            UserProfile up = (UserProfile) resp.getDataAs(UserProfile.class);
            if (up.getSessionToken() != null && !up.getSessionToken().isEmpty()) {
                up.setSessionToken(null);
            }
        }
        stripSensitiveFields(key, resp.getJson());
    }

    /**
     * otp, hash and random are removed for every key. The two consumer fields are removed only
     * when key is exactly consumerget.json.
     */
    private void stripSensitiveFields(String key, JSONObject json) {
        if (json.has("otp")) {
            json.remove("otp");
        }
        if (json.has("hash")) {
            json.remove("hash");
        }
        if (json.has("random")) {
            json.remove("random");
        }
        if (key.equals("consumerget.json")) {
            if (json.has("consumer_str_ssn")) {
                json.remove("consumer_str_ssn");
            }
            if (json.has("consumer_list_externalid")) {
                json.remove("consumer_list_externalid");
            }
        }
    }

    /**
     * Stores only a non-null response under an allowed key that is accepted or pending. In every
     * other case the call does nothing and any earlier entry for the key stays.
     */
    public synchronized void putResponse(String key, Response2 resp) {
        File folder;
        if (key != null) {
            if (isAllowedKey(key) && resp != null && (resp.isAccepted() || resp.isPending())) {
                // The rename happens after isAllowedKey, so writes and reads share one key; for
                // example, putResponse("consumerset", r) is later returned by
                // getResponse("consumerget").
                if (key.equals("consumerset")) {
                    key = "consumerget";
                }
                // Runs before both the memory put and serialization, so whatever it changes on
                // resp shows up in both copies.
                prepareForStore(key, resp);
                folder = resolveDir(key);
                // Memory is updated before the disk write, so a failed write still leaves the
                // response readable from memory until it is cleared.
                responses.put(key, resp);
                //Перезаписываем кэш на диске в файл
                if (folder != null) {
                    ByteArrayOutputStream baos = null;
                    ObjectOutputStream oos = null;
                    FileOutputStream fos = null;
                    try {
                        baos = new ByteArrayOutputStream();
                        oos = new ObjectOutputStream(baos);
                        // Uses Java serialization, so Response2 and everything it references must
                        // be Serializable. Otherwise writeObject throws and only the memory copy
                        // remains.
                        oos.writeObject(resp);
                        byte[] file_data = baos.toByteArray();
                        // The file is named after the key and placed directly in the folder from
                        // resolveDir; an existing file with that name is overwritten.
                        File file = new File(folder, key);
                        fos = new FileOutputStream(file);
                        fos.write(file_data);
                        fos.close();
                        StringBuilder sb = new StringBuilder();
                        sb.append("store ").append(folder).append("/").append(
                                key);
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(this.tag, "Storing " + key + " failed!");
                        if (oos != null) {
                            try {
                                oos.close();
                            } catch (IOException e2) {
                                Log.e(this.tag, "Storing " + key + " failed!");
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e3) {
                                Log.e(this.tag, "Storing " + key + " failed!");
                            }
                        }
                    } catch (Throwable th) {
                        if (oos != null) {
                            try {
                                oos.close();
                            } catch (IOException e4) {
                                Log.e(this.tag, "Storing " + key + " failed!");
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e5) {
                                Log.e(this.tag, "Storing " + key + " failed!");
                            }
                        }
                        throw th;
                    }
                    if (oos != null) {
                        try {
                            oos.close();
                        } catch (IOException e6) {
                            Log.e(this.tag, "Storing " + key + " failed!");
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e7) {
                            Log.e(this.tag, "Storing " + key + " failed!");
                        }
                    }
                } else {
                    Log.e(this.tag, "cannot create / open folder");
                }
            }
        }

    }

    /**
     * Blocks until the command ends, and synchronized callers hold the cache lock for the whole
     * time. Returns true when the process started and was waited on without IOException or
     * interruption.
     */
    private boolean runShell(String cmd) {
        Runtime r = Runtime.getRuntime();
        boolean result = true;
        try {
            // waitFor blocks until the process ends, so the command has finished when this
            // returns. The exit status is never checked.
            r.exec(cmd).waitFor();
        } catch (IOException | InterruptedException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keys containing serverinfo or shopinfo go to getUserFolder(null), which is the cache root.
     * Other keys use the login identity: an empty string gives WebServiceCacheEmpty, null also
     * gives the root, and a non-empty name gives its own subfolder. For example, key consumerget
     * with login u1 resolves to <filesDir>/WebServiceCache/u1, which is created if missing.
     */
    private File resolveDir(String key) {
        String username = null;
        if (!(key.contains("serverinfo") || key.contains("shopinfo"))) {
            username = MilaFen.getInstance().getLoginIdentity();
            if (username != null && username.isEmpty()) {
                return getEmptyCacheFolder();
            }
        }
        return getUserFolder(username);
    }

    /**
     * Only builds the <filesDir>/WebServiceCache path and neither checks nor creates it.
     * Directories are made only by getUserFolder through ensureDir.
     */
    public File getCacheFolder() {
        File cacheFolder = null;
        File parent = MilaFen.getInstance().getFilesDir();
        try {
            cacheFolder = new File(parent, "WebServiceCache");
        } catch (Exception e) {
            Log.e(this.tag, "getCacheFolder exception", e);
        }
        return cacheFolder;
    }

    /**
     * Builds the <filesDir>/WebServiceCacheEmpty path the same way; nothing here creates that
     * folder.
     */
    private File getEmptyCacheFolder() {
        File parent = MilaFen.getInstance().getFilesDir();
        File emptyCacheFolder = null;
        try {
            emptyCacheFolder = new File(parent, "WebServiceCacheEmpty");
        } catch (Exception e) {
            Log.e(this.tag, "getCacheFoldeEmpty exception", e);
        }
        return emptyCacheFolder;
    }

    /**
     * A null or empty username yields the cache root itself; any other name yields root/username.
     * The chosen folder is created if missing. Returns null when creation fails or getCacheFolder
     * returned null.
     */
    public File getUserFolder(String username) {
        File cacheFolder = null;
        cacheFolder = getCacheFolder();
        if (cacheFolder != null) {
            try {
                if (username != null && username.isEmpty()) {
                    Log.e(this.tag, "USERNAME IS EMPTY!");
                }
                if (!(username == null || username.isEmpty())) {
                    cacheFolder = new File(cacheFolder, username);
                }
                if (!ensureDir(cacheFolder)) {
                    return null;
                }
            } catch (Exception e) {
                Log.e(this.tag, "getCacheFolder exception", e);
                cacheFolder = null;
            }
        }
        return cacheFolder;
    }

    /**
     * Checks only the responses map, not objects. Returns true on a memory hit, or when the key's
     * file in the resolved folder has non-zero length. File.length gives 0 for a missing file, so
     * an absent file reports false.
     */
    public synchronized boolean hasEntry(String name) {
        boolean result;
        setLocked(true);
        result = false;
        setLocked(false);
        try {
            if (responses.get(name) != null) {
                return true;
            }
            File folder = resolveDir(name);
            File file = new File(folder, name);
            StringBuilder sb = new StringBuilder();
            sb.append("peek ").append(folder).append("/").append(file.getName());
            result = file.length() > 0;
        } catch (Exception e) {
            Log.e(tag, "error in peeking", e);
        }
        return result;
    }

    /**
     * Looks in memory first and then in the file in resolveDir's folder; a hit from either is
     * flagged with setCached(true). Values read from disk are not put back into responses, so
     * every memory miss reads and deserializes the file again. Returns null when the file is
     * missing or empty.
     */
    public synchronized Object getResponse(String key) {
        Object response = null;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        setLocked(true);
        setLocked(false);
        response = responses.get(key);
        if (response != null) {
            ((Response2) response).setCached(true);
            return response;
        }
        try {
            File folder = resolveDir(key);
            File file = new File(folder, key);
            StringBuilder sb = new StringBuilder();
            sb.append("get ").append(folder).append("/").append(file.getName());
            if (file.exists()) {
                fis = new FileInputStream(file);
                // available() on a freshly opened FileInputStream is taken as the whole file size,
                // and a single read fills the buffer. A zero-length file skips deserialization and
                // leaves response null.
                int length = fis.available();
                if (length > 0) {
                    byte[] file_data = new byte[length];
                    if (fis.read(file_data) > 0) {
                        ois = new ObjectInputStream(new ByteArrayInputStream(file_data));
                        response = ois.readObject();
                    }
                }
                if (response != null) {
                    ((Response2) response).setCached(true);
                }
            } else {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("File ").append(file.getName()).append(" DOES NOT EXIST!");
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    Log.e(tag, "");
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(tag, "");
                }
            }
        } catch (Exception e2) {
            Log.e(tag, "Error reading cache file ", e2);
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    Log.e(tag, "");
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(tag, "");
                }
            }
        } catch (Throwable th) {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e3) {
                    Log.e(tag, "");
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e4) {
                    Log.e(tag, "");
                }
            }
            throw th;
        }
        return response;
    }

    /**
     * Uses only f's name: the JSON text goes to putObject under that name in the cache root,
     * whatever directory f points to. For example, f = .../other/settings.json is stored as
     * WebServiceCache/settings.json. A null f only logs.
     */
    public void putJson(File f, JSONObject json) {
        if (f != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("putJson ").append(f.getAbsolutePath());
            putObject(f.getName(), json.toString());
            return;
        }
        Log.e(this.tag, "putJson - cannot create / open folder");
    }

    /**
     * Does nothing for a null name, a null object or a non-Serializable object. Values live in the
     * cache root rather than a user folder, so they are shared across logins. They survive
     * clearUser for a named user and clearCacheDirs, and are removed by clearAll.
     */
    public synchronized void putObject(String name, Object obj) {
        File folder;
        if (obj != null && (obj instanceof Serializable) && name != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("store ").append(name);
            folder = getCacheFolder();
            if (folder != null) {
                File file;
                FileOutputStream fos = null;
                ByteArrayOutputStream baos = null;
                ObjectOutputStream oos = null;
                try {
                    file = new File(folder, name);
                    // The memory copy is set before serialization, so it stays available even when
                    // the file write fails.
                    objects.put(name, obj);
                    baos = new ByteArrayOutputStream();
                    oos = new ObjectOutputStream(baos);
                    oos.writeObject(obj);
                    byte[] file_data = baos.toByteArray();
                    fos = new FileOutputStream(file);
                    fos.write(file_data);
                    fos.close();
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("store ").append(folder).append("/").append(
                            name);
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(this.tag, "Storing " + name + " failed!");
                    if (oos != null) {
                        try {
                            oos.close();
                        } catch (IOException e2) {
                            Log.e(this.tag, "Storing " + name + " failed!");
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e3) {
                            Log.e(this.tag, "Storing " + name + " failed!");
                        }
                    }
                } catch (Throwable th) {
                    if (oos != null) {
                        try {
                            oos.close();
                        } catch (IOException e4) {
                            Log.e(this.tag, "Storing " + name + " failed!");
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e5) {
                            Log.e(this.tag, "Storing " + name + " failed!");
                        }
                    }
                    throw th;
                }
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e6) {
                        Log.e(this.tag, "Storing " + name + " failed!");
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e7) {
                        Log.e(this.tag, "Storing " + name + " failed!");
                    }
                }
            } else {
                Log.e(this.tag, "cannot create / open folder");
            }
        }
    }

    public synchronized void clearAll() {
        clearMemory();
        objects.clear();
        // getUserFolder(null) is the cache root, so this removes every user folder, the shared
        // info files and the putObject files. The objects map is cleared as well.
        deleteDir(getUserFolder(null));
    }

    /**
     * Drops the in-memory consumertransaction response and deletes the file of that name inside
     * the user's folder. For example, username u1 targets
     * <filesDir>/WebServiceCache/u1/consumertransaction, and null targets the copy in the root.
     * getUserFolder creates the folder if it is missing.
     */
    public synchronized void clearTransaction(String username) {
        responses.remove("consumertransaction");
        File dir = getUserFolder(username);
        File file = null;
        String path = dir.getName();
        if (!path.isEmpty()) {
            path = dir.getAbsolutePath() + "/consumertransaction";
        }
        try {
            file = new File(path);
        } catch (Exception e) {
            Log.e(this.tag, e.getMessage());
        }
        deleteFile(file);
    }

    /**
     * Clears every in-memory response, including serverinfo and shopinfo and those of other users,
     * but deletes only this user's folder. A null or empty username resolves to the root, so the
     * whole cache directory goes, putObject files included, while the objects map keeps its
     * entries.
     */
    public synchronized void clearUser(String username) {
        clearMemory();
        deleteDir(getUserFolder(username));
    }


    public synchronized void clearCacheDirs() {
        deleteSubDirs();
    }


    /**
     * Removes the memory copy and the file root/name; deleteFile ignores a missing file.
     */
    public synchronized void deleteObject(String name) {
        File file = null;
        objects.remove(name);
        try {
            File folder = getCacheFolder();
            file = new File(folder, name);
            StringBuilder sb = new StringBuilder();
            sb.append("deleteObj ").append(folder).append("/").append(
                    file.getName());
        } catch (Exception e) {
            Log.e(tag, "deleteObj exception", e);
        }
        deleteFile(file);
    }

    /**
     * Looks in memory first, then reads root/name with the same steps as getResponse. Values read
     * from disk are not stored back into objects.
     */
    public synchronized Object getObject(String name) {
        // Stays null when the file is missing, empty, yields no bytes or fails to deserialize.
        Object response = null;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        Object obj = objects.get(name);
        if (obj != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("getObj from cache ").append(name).append(obj);
            return obj;
        }
        try {
            File folder = getCacheFolder();
            File file = new File(folder, name);
            StringBuilder sb2 = new StringBuilder();
            sb2.append("getObj ").append(folder).append("/").append(file.getName());
            if (file.exists()) {
                fis = new FileInputStream(file);
                int length = fis.available();
                if (length > 0) {
                    byte[] file_data = new byte[length];
                    if (fis.read(file_data) > 0) {
                        ois = new ObjectInputStream(new ByteArrayInputStream(file_data));
                        response = ois.readObject();
                    }
                }
            } else {
                response = null;
                StringBuilder sb3 = new StringBuilder();
                sb3.append("File ").append(file.getName()).append(" DOES NOT EXIST!");
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    Log.e(tag, "");
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(tag, "");
                }
            }
        } catch (Exception e2) {
            Log.e(tag, "Error reading cache file ", e2);
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    Log.e(tag, "");
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(tag, "");
                }
            }
        } catch (Throwable th) {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e3) {
                    Log.e(tag, "");
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e4) {
                    Log.e(tag, "");
                }
            }
            throw th;
        }
        return response;
    }

    /**
     * Builds root/filename without checking that it exists or creating anything.
     */
    public synchronized File getFile(String filename) {
        File folder = WebServiceCache.getInstance().getCacheFolder();
        return new File(folder.getAbsolutePath() + "/" + filename);
    }

    /**
     * Never returns null: a missing entry or text that is not valid JSON gives an empty
     * JSONObject. The lookup uses only f's name, matching putJson; for example, a stored string
     * {"a":1} parses to an object with a = 1.
     */
    public synchronized JSONObject getJson(File f) {
        JSONObject json = new JSONObject();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("getJson ").append(f.getAbsolutePath());
            Object obj = getObject(f.getName());
            if (obj != null) {
                String str = obj.toString();
                if (str != null) {
                    json = new JSONObject(str);
                }
            }
        } catch (Exception e) {
            Log.e(tag, "Error reading cache file ", e);
        }
        return json;
    }
}
