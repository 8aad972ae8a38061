/*
 * Keeps the sticker package lists and saves them: packages bundled in the app's assets, packages
 * downloaded into a folder on external storage, and online packages from a cached list. load
 * merges these with the home order and hidden ids stored in preferences to build localPackages,
 * the packages shown, then starts a background refresh of the online list. Download, install,
 * reorder and delete update the lists, rewrite the downloaded-package file and preferences, and
 * post EventBus notifications. getInstance keeps one shared manager.
 */
package unnamed;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class StickerManager {
	/**
	 * Online packages from the cached list, minus any id that is also bundled. loadOnlinePackages
	 * rebuilds it.
	 */
	public List onlinePackages;
	/**
	 * Packages shown to the user, in home order. The methods here assign a new list rather than
	 * editing this one in place.
	 */
	public List localPackages;
	/**
	 * The online package whose id matches the first entry of the cached bannerSticker array, or
	 * null.
	 */
	public StickerPackage bannerPackage;
    /**
     * Maps package id to Float progress: 0 when a download starts, 0 to 0.5 while downloading, 0.5
     * to 1 while extracting. An existing entry also blocks a second startDownload for that id.
     */
    public Map downloadProgress;

    /**
     * Packages read from the bundled stickers.json asset.
     */
    private List packedPackages;
    /**
     * Packages recorded in the storage folder's stickers.json; that file is rewritten in full from
     * this list.
     */
    private List downloadedPackages;

    /**
     * Returns the .stickersdk folder under external storage, with a trailing slash. It creates the
     * folder and an empty .nomedia file so media scanners skip it. Returns null when storage is
     * not mounted.
     */
    public static String getStorageDir() {
        Boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String dir = null;
        if (!sdCardExist) {
            Log.e("getLocalProductPath", "Error!!! SDCard disappered!");
        } else {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/.stickersdk/";
            File f = new File(dir);
            if (!f.isDirectory()) {
                f.mkdirs();
            }

            File nomedia = new File(dir + ".nomedia");
            if (!nomedia.exists()) {
                try {
                    FileWriter fr = new FileWriter(nomedia.getAbsolutePath());
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return dir;
    }

    /**
     * Builds the manager in a fixed order: bundled packages, downloaded packages, saved id lists,
     * localPackages, then the online lists. The order matters because loadOnlinePackages reads
     * packedPackages.
     */
    public static StickerManager load(Activity activity) {
		StickerManager manager = new StickerManager();

        if (manager != null) {
            // Loaded from APK.
            String localDir = StickerManager.getStorageDir();
            Map mapPacks = new HashMap();

            manager.packedPackages = new ArrayList();
            String jsonContent = "";
            try {
                InputStream f = activity.getAssets().open("stickers.json");
                jsonContent = FileHelper.readStream(f);
                f.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            Object packedContent = JsonHelper.parseMap(jsonContent);
            if (packedContent != null && packedContent instanceof Map &&
                    ((Map) packedContent).get("stickers") != null
                    && ((Map) packedContent).get("stickers") instanceof List) {
                // The asset must be a map whose stickers entry is a list; otherwise no bundled
                // packages are loaded.
                List packPackages = (List) ((Map) packedContent).get("stickers");
                int len = Integer.valueOf(packPackages.size());
                for (int i = 0; i < len; i++) {
                    Object oneObj = packPackages.get(i);
                    if (oneObj instanceof Map) {
                        StickerPackage pack = StickerPackage.createPacked((Map) oneObj);
                        manager.packedPackages.add(pack);
                        if (pack.packageId != null) {
                            // mapPacks indexes every known package by id so that saved ids can be
                            // checked and resolved.
                            mapPacks.put(pack.packageId, pack);
                        }
                    }
                }
            }

            // Loaded from storage dir.
            manager.downloadedPackages = new ArrayList();
            String filename = localDir + "stickers.json";
            try {
                String jsonFile = FileHelper.readFile(filename);
                // Unlike the asset, the downloaded file is a bare JSON array of package maps, the
                // format that install and delete write.
                Object jsonMap = JsonHelper.parseList(jsonFile);
                if (jsonMap != null && jsonMap instanceof List) {
                    List Downloaded = (List) jsonMap;

                    int size = Downloaded.size();
                    for (int i=0; i<size; i++) {
                        Object oneObj = Downloaded.get(i);
                        if (oneObj instanceof Map) {
                            StickerPackage pack = StickerPackage.createDownloaded((Map) oneObj);
                            manager.downloadedPackages.add(pack);
                            // When a downloaded package has the same id as a bundled one, the
                            // bundled one keeps the entry.
                            if (pack.packageId != null && !mapPacks.containsKey(pack.packageId)) {
                                mapPacks.put(pack.packageId, pack);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // packages need to be shown
            List displayPackages = new ArrayList();

            // Hidden packets
            List hiddenIds = new ArrayList(manager.getHiddenPackageIds(activity));

            // Home packets
            List showedIds = new ArrayList(manager.getHomePackageIds(activity));

            boolean shouldWriteHiddenIds = false;
            boolean shouldWriteShowedIds = false;

            // Saved ids with no known package are dropped. The loop runs backwards so that
            // removals don't shift indexes not yet visited, and any removal marks the list for
            // saving.
            for (int i=hiddenIds.size()-1; i>=0; i--) {
                Object oneHidden = hiddenIds.get(i);
                if (!mapPacks.containsKey(oneHidden)) {
                    hiddenIds.remove(i);
                    shouldWriteHiddenIds = true;
                }
            }

            for (int i=showedIds.size()-1; i>=0; i--) {
                Object oneShowed = showedIds.get(i);
                if (!mapPacks.containsKey(oneShowed)) {
                    showedIds.remove(i);
                    shouldWriteShowedIds = true;
                }
            }

            // Shown packages follow the saved home order, and only ids in that list appear, so a
            // downloaded package missing from it is not shown.
            for (int i=0; i<showedIds.size(); i++) {
                Object oneId = showedIds.get(i);
                displayPackages.add(mapPacks.get(oneId));
            }

            // Bundled packages that are neither hidden nor placed go in front. Walking backwards
            // while inserting at 0 keeps bundle order: with bundle [A,B,C], C hidden and home [B],
            // only A is inserted, giving [A,B].
            for (int i=manager.packedPackages.size()-1;i>=0;i--) {
                StickerPackage onePack = (StickerPackage)manager.packedPackages.get(i);
                if (!hiddenIds.contains(onePack.packageId) && !showedIds.contains(onePack.packageId)) {
                    displayPackages.add(0, onePack);
                    showedIds.add(0, onePack.packageId);
                    shouldWriteShowedIds = true;
                }
            }

            if (shouldWriteShowedIds) {
                manager.saveHomePackageIds(activity, showedIds);
            }

            if (shouldWriteHiddenIds) {
                manager.saveHiddenPackageIds(activity, hiddenIds);
            }

            // Home packets
            manager.localPackages = new ArrayList(displayPackages);
            manager.downloadProgress = new HashMap();

            // The cached online.json is parsed at once so a list exists offline; the network fetch
            // replaces it only if it succeeds.
            manager.loadOnlinePackages();
            manager.fetchOnlinePackages(activity);
        }

		return manager;
	}

    /**
     * Creates if needed and returns the cache subfolder of the storage folder.
     */
    public static String getCacheDir() {
        String sdCacheDir = getStorageDir() + "cache/";
        File f = new File(sdCacheDir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }

        return sdCacheDir;
    }

    /**
     * Creates if needed and returns the tmp subfolder, where startDownload places zip files.
     */
    public static String getTmpDir() {
        String localTmpDir = StickerManager.getStorageDir() + "tmp/";
        File f = new File(localTmpDir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }

        return localTmpDir;
    }

    /**
     * Returns null for a package without an id, and callers skip those. Otherwise returns the id,
     * plus the name when present, in the same shape installPackage builds.
     */
    public Map toMap(StickerPackage excPack) {
        Map map = null;
        if (excPack.packageId != null) {
            map = new HashMap();
            if (excPack.packageId != null) {
                map.put("id", excPack.packageId);
            }

            if (excPack.packageName != null) {
                map.put("name", excPack.packageName);
            }
        }

        return map;
    }

    /**
     * Deletes a file or folder tree by running rm -r in a separate process. exec starts that
     * process without waiting for it, and a failure to start is ignored.
     */
    public static void deleteDir(String filePath){
        if (filePath != null) {
            File f = new File(filePath);
            if (f.exists()) {
                // Passed as separate arguments so the path is never split into extra ones
                String[] cmd = {"rm", "-r", filePath};
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(cmd);
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Rebuilds onlinePackages and bannerPackage from the cached online.json, skipping online
     * entries whose id is bundled. If parsing throws, onlinePackages holds whatever entries were
     * read before the failure, possibly none.
     */
    public void loadOnlinePackages() {
        this.onlinePackages = null;
        ArrayList packList = new ArrayList();
        String filename = getStorageDir() + "online.json";
        String bannerPack = null;
        try {
            Object jsonObject = JsonHelper.parseMap(FileHelper.readFile(filename));
            if (jsonObject != null && jsonObject instanceof Map && ((Map) jsonObject).get("stickers") != null
                    && ((Map) jsonObject).get("stickers") instanceof List) {
                // Only the first id in bannerSticker is used as the banner.
                List packPacks = (List) ((Map) jsonObject).get("bannerSticker");
                if (packPacks != null && packPacks.size() > 0) {
                    bannerPack = (String)packPacks.get(0);
                }
                // bannerPackage is reset only when the stickers list is valid, so an invalid file
                // keeps the previous banner.
                this.bannerPackage = null;

                // This map serves as a set of bundled ids; only containsKey is used.
                Map packedNames = new HashMap();
                for (int i=0; i<this.packedPackages.size(); i++) {
                    StickerPackage onePack = (StickerPackage)this.packedPackages.get(i);
                    if (onePack.packageId != null) {
                        packedNames.put(onePack.packageId, "");
                    }
                }

                List packs = (List) ((Map)jsonObject).get("stickers");
                int len = packs.size();
                for (int i=0; i<len; i++) {
                    Object oneObj = packs.get(i);
                    if (oneObj instanceof Map) {
                        StickerPackage pack = StickerPackage.createOnline((Map)oneObj);
                        if (!packedNames.containsKey(pack.packageId)) {
                            packList.add(pack);
                            if (bannerPack != null && pack.packageId.compareTo(bannerPack) == 0) {
                                this.bannerPackage = pack;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.onlinePackages = new ArrayList(packList);
    }

	/**
	 * Applies a user reordering, but only when the new list is as long as localPackages. It saves
	 * the ids in the new order as the home list, swaps in a copy and posts kLocalPackagesUpdated.
	 */
	public void reorderPackages(Activity activity, List sortedPackages) {
		if (sortedPackages == null || sortedPackages.size() != this.localPackages.size()) {
			return;
		}
		
		List ids = new ArrayList();
		for (int i=0; i<this.localPackages.size(); i++) {
			ids.add(((StickerPackage)sortedPackages.get(i)).packageId);
		}
		
		saveHomePackageIds(activity, ids);
		
		this.localPackages = new ArrayList(sortedPackages);
		
		EventBus.getInstance().post("kLocalPackagesUpdated", null);
	}

    /**
     * Starts a download only for an online package that has an id and a zip URL and no progress
     * entry yet. The entry at 0 marks the download as running before the task starts, and
     * kDownloadStatusUpdated reports start with the id.
     */
    public void startDownload(Activity activity, StickerPackage pkg) {
        if (pkg.packageId != null && pkg.packageType == PackageKinds.Kind.kOnlinePackage
            && pkg.zipUrl != null && !this.downloadProgress.containsKey(pkg.packageId)) {
            this.downloadProgress.put(pkg.packageId, new Float(0));
            Map<String, String> Params = new HashMap<String, String>();
            Params.put("id", pkg.packageId);
            Params.put("status", "start");
            EventBus.getInstance().post("kDownloadStatusUpdated", Params);
            String fileName = pkg.packageId + ".zip";
            // The zip is saved as <id>.zip in the tmp folder.
            String downloadPath = StickerManager.getTmpDir() + fileName;
            PackageDownloadTask downloadTask = new PackageDownloadTask(this, pkg, downloadPath, activity);
            downloadTask.execute();
        }
    }

    /**
     * Unzips a downloaded zip into <storage>/<id>/ and registers the package as downloaded. If
     * extraction fails, it returns false without changing any list.
     */
    public boolean installPackage(Activity activity, StickerPackage pkg, String downloadPath) {
        String installedPackDir = getStorageDir() + pkg.packageId + "/";
        File installedPack = new File(installedPackDir);
        if (!installedPack.isDirectory()) {
            installedPack.mkdirs();
        }

        //Extract zip package
        if (!FileHelper.unzipFile(installedPackDir, downloadPath, pkg.packageId, new ExtractProgressForwarder(this, activity))) {
            return false;
        }

        //Add into this.localPackages
        Map downloadedMap = new HashMap();
        downloadedMap.put("id", pkg.packageId);
        downloadedMap.put("name", pkg.packageName);
        StickerPackage downloaded = StickerPackage.createDownloaded(downloadedMap);

        // A local entry with the same id is replaced in place, keeping its position; otherwise the
        // package is put first.
        int replaceIndex = -1;
        for (int i=0; i<localPackages.size(); i++) {
            StickerPackage superPack =  (StickerPackage)this.localPackages.get(i);
            if (superPack.packageId.compareTo(pkg.packageId) == 0) {
                replaceIndex = i;
                break;
            }
        }

        // A copy is edited and then assigned, so a list already handed out does not change under
        // its holder.
        List copiedList = new ArrayList(this.localPackages);
        if (replaceIndex < 0) {
            copiedList.add(0, downloaded);
        } else {
            copiedList.set(replaceIndex, downloaded);
        }
        this.localPackages = copiedList;

        //record into stickers.json
        if (!isInstalled(pkg.packageId)) this.downloadedPackages.add(0, downloaded);
        List proList = new ArrayList();
        // The file is rewritten from all of downloadedPackages, leaving out packages for which
        // toMap returns null.
        for (int i=0;i<downloadedPackages.size(); i++) {
            Map map = this.toMap((StickerPackage)this.downloadedPackages.get(i));
            if (map != null) {
                proList.add(map);
            }
        }

        String downloadedFile = getStorageDir() + "stickers.json";
        try {
            FileHelper.writeFile(downloadedFile, JsonHelper.toJsonArray(proList).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Add to home packages if not found.

        List showedPackageIDs = new ArrayList(getHomePackageIds(activity));
        // A new id goes to the front of the saved home order; an id already there keeps its
        // position.
        if (!showedPackageIDs.contains(pkg.packageId)) {
            showedPackageIDs.add(0, pkg.packageId);
            saveHomePackageIds(activity, showedPackageIDs);
        }

        return true;
    }

    /**
     * True only when the id is in both downloadedPackages and localPackages.
     */
    public boolean isInstalled(String packageId) {
        for (int i=0; i<this.downloadedPackages.size(); i++) {
            StickerPackage onePack = (StickerPackage)this.downloadedPackages.get(i);
            if (onePack.packageId.compareTo(packageId) == 0) {
                for (int j=0; j<this.localPackages.size();j++) {
                    StickerPackage oneLocal = (StickerPackage)this.localPackages.get(j);
                    if (oneLocal.packageId.compareTo(packageId) == 0) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns null when the id has no progress entry.
     */
    public Float getDownloadProgress(String packageId) {
        return (Float)this.downloadProgress.get(packageId);
    }

    /**
     * Stores the ids as a JSON array string under kHomePackageNames; a null list is ignored.
     */
    public void saveHomePackageIds(Activity activity, List packageIds) {
        if (packageIds != null) {
            try {
                PreferenceHelper.getInstance().putString(activity, "kHomePackageNames", JsonHelper.toJsonArray(packageIds).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PreferenceHelper.getInstance().apply();
        }
    }

    /**
     * Downloaded packages are checked first, so an id that is both bundled and downloaded reports
     * kDownloadedPackage. Any id in neither list is kPackageUnknown.
     */
    public PackageKinds.Kind getPackageKind(String packageID) {
        for (int i = 0; i < this.downloadedPackages.size(); i++) {
            if (((StickerPackage)this.downloadedPackages.get(i)).packageId.compareTo(packageID) == 0) {
                return PackageKinds.Kind.kDownloadedPackage;
            }
        }

        for (int i = 0; i < this.packedPackages.size(); i++) {
            if (((StickerPackage)this.packedPackages.get(i)).packageId.compareTo(packageID) == 0) {
                return PackageKinds.Kind.kPackedPackage;
            }
        }

        return PackageKinds.Kind.kPackageUnknown;
    }

    /**
     * Removes a package from the shown list. A bundled package cannot be erased, so its id moves
     * to the hidden list, which stops load from re-adding it. A downloaded package loses its
     * record, its folder and its home entry.
     */
    public void deletePackage(Activity activity, StickerPackage excPack) {
        List hiddenIds = new ArrayList(getHiddenPackageIds(activity));
        List showedIds = new ArrayList(getHomePackageIds(activity));

        List coppiedPackages = new ArrayList(localPackages);
        for (int i=coppiedPackages.size()-1; i>=0; i--) {
            StickerPackage onePack = (StickerPackage)coppiedPackages.get(i);
            if (onePack.packageId.compareTo(excPack.packageId) == 0) {
                if (onePack.packageType == PackageKinds.Kind.kPackedPackage) {
                    coppiedPackages.remove(i);
                    // Removing before adding stops the id from being listed twice.
                    hiddenIds.remove(onePack.packageId);
                    hiddenIds.add(onePack.packageId);
                    showedIds.remove(onePack.packageId);
                } else if (onePack.packageType == PackageKinds.Kind.kDownloadedPackage) {
                    coppiedPackages.remove(i);
                    showedIds.remove(onePack.packageId);
                }
            }
        }

        this.localPackages = new ArrayList(coppiedPackages);

        // The folder deletion and the stickers.json rewrite happen only if a downloaded record
        // with this id existed.
        boolean isRemoved = false;
        for (int i = this.downloadedPackages.size()-1; i >= 0; i--) {
            StickerPackage onePack = (StickerPackage)this.downloadedPackages.get(i);
            if (onePack.packageId.compareTo(excPack.packageId) == 0) {
                isRemoved = true;
                this.downloadedPackages.remove(i);

                if (excPack.packageId != null && excPack.packageId.length() > 0) {
                    // The length check stops an empty id from turning this path into the whole
                    // storage folder.
                    StickerManager.deleteDir(StickerManager.getStorageDir() + excPack.packageId);
                }
            }
        }

        if (isRemoved) {
            List proList = new ArrayList();
            for (int i=0; i<this.downloadedPackages.size(); i++) {
                Map map = this.toMap((StickerPackage)this.downloadedPackages.get(i));
                if (map != null) {
                    proList.add(map);
                }
            }

            String downloadedFile = StickerManager.getStorageDir() + "stickers.json";
            try {
                FileHelper.writeFile(downloadedFile, JsonHelper.toJsonArray(proList).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both id lists are saved and kLocalPackagesUpdated is posted even when no package
        // matched.
        saveHiddenPackageIds(activity, hiddenIds);
        saveHomePackageIds(activity, showedIds);

        EventBus.getInstance().post("kLocalPackagesUpdated", null);
    }

    /**
     * Starts the background list request; on success it reparses online.json here and posts
     * kOnlinePackageUpdated.
     */
    public void fetchOnlinePackages(Activity activity) {
        OnlineListTask task = new OnlineListTask(this, activity);
        task.execute();
    }

    /**
     * Works like saveHomePackageIds, but stores under kHidePackedPackageNames.
     */
    public void saveHiddenPackageIds(Activity activity, List packageIds) {
        if (packageIds != null) {
            try {
                PreferenceHelper.getInstance().putString(activity, "kHidePackedPackageNames", JsonHelper.toJsonArray(packageIds).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PreferenceHelper.getInstance().apply();
        }
    }

    /**
     * Returns the saved home order, or a new empty list when parsing yields null. Callers copy the
     * result before editing it.
     */
    public List getHomePackageIds(Activity activity) {
        List list = JsonHelper.parseList(PreferenceHelper.getInstance().getString(activity, "kHomePackageNames"));

        if (list == null) {
            list = new ArrayList();
        }

        return list;
    }

    /**
     * Returns the saved hidden ids, or a new empty list when parsing yields null.
     */
    public List getHiddenPackageIds(Activity activity) {
        List list = JsonHelper.parseList(PreferenceHelper.getInstance().getString(activity, "kHidePackedPackageNames"));

        if (list == null) {
            list = new ArrayList();
        }

        return list;
    }

    private static StickerManager instance = null;

    /**
     * Loads one shared manager lazily; the activity is used only on the first call.
     */
    public static StickerManager getInstance(Activity activity) {
        if (instance == null) {
            instance = load(activity);
        }

        return instance;
    }
}
