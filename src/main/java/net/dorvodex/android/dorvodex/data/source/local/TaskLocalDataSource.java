/*
 * Caches the task list response in np_cache and keeps per-task progress flags in np_task, both in
 * DbManager's database. cacheTaskList stores a copy of the response JSON under task_cache with a
 * fixed two-hour lifetime. loadTaskList parses that copy into Task objects, overlays began and
 * completed flags from np_task matched by task id, then reports the list as fresh or stale.
 * taskBegin and taskCompleted create or update one np_task row per task id, reading the row first
 * so the other flag is kept. Refreshing from elsewhere is not done here and throws.
 */
package net.dorvodex.android.dorvodex.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.dorvodex.android.dorvodex.data.Task;
import net.dorvodex.android.dorvodex.data.source.TaskDataSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskLocalDataSource implements TaskDataSource {
    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built object.
     */
    private static volatile TaskLocalDataSource INSTANCE = null;
    private static String CACHE_KEY = "task_cache";
    /**
     * 60*60*2*1000 = 7,200,000 ms, or two hours, written to the expires column.
     */
    private final static long CACHE_TASK_EXPIRES = 60*60*2*1000;

    private DbManager mDbManager;

    private TaskLocalDataSource(@NonNull Context context){
        Preconditions.checkNotNull(context);
        mDbManager = DbManager.getInstance(context);
    }

    /**
     * Only the context of the first call builds the instance; later contexts are ignored.
     */
    public static TaskLocalDataSource getInstance(@NonNull Context context){
        if(INSTANCE == null){
            synchronized (TaskLocalDataSource.class){
                if(INSTANCE == null){
                    INSTANCE = new TaskLocalDataSource(context);
                }
            }
        }
        return INSTANCE;
    }
    @Override
    public void refreshTaskList() {
        // The local store does not refresh tasks; any call throws.
        throw new IllegalAccessError();
    }
    @Override
    public void loadTaskList(@NonNull LoadTaskListCallback callback) {
        Pair<String, Pair<Long, Long>> taskCache = queryTaskCache();
        // -41 reports that no cached row exists.
        if(taskCache.first == null){
            callback.onLoadFailed(-41, "", "", null, null);
        }else{
            JSONObject data;
            String taskJson = taskCache.first;
            long updated = taskCache.second.first;
            long expires = taskCache.second.second;
            try {
                data = new JSONObject(taskJson);
            } catch (JSONException e) {
                // -10 reports that the stored text is not parseable JSON.
                callback.onLoadFailed(-10, "", "", null, null);
                return;
            }
            List<Task> taskList = new ArrayList<>();
            // tip and new are read from the top level; new counts as true only when it equals 1.
            String tips = data.optString("tip");
            boolean hasNew = data.optInt("new") == 1;
            JSONArray taskArray = data.optJSONArray("list");
            // Entries that are unreadable or null are skipped, so the list can be shorter than the
            // array.
            for(int i=0; i<taskArray.length(); i++){
                JSONObject item;
                try {
                    item = taskArray.getJSONObject(i);
                }catch (JSONException e){
                    continue;
                }
                if(item == null){
                    continue;
                }
                Task task = new Task();
                task.setTaskId(item.optInt("tid"));
                task.setIconString(item.optString("icon"));
                task.setIconColor(item.optInt("color"));
                task.setTitle(item.optString("title"));
                task.setSubTitle(item.optString("short"));
                task.setDescription(item.optString("desc"));
                task.setFreeze(item.optInt("freeze"));
                // share, active and disable are read from the top-level object, so every task gets
                // the same values.
                task.setShareText(data.optString("share"));
                task.setActiveColor(data.optInt("active"));
                task.setDisableColor(data.optInt("disable"));
                JSONObject left = item.optJSONObject("lbutton");
                // A missing button object is replaced with an empty one, so caption and url become
                // empty strings instead of failing.
                if(left == null){
                    left = new JSONObject();
                }
                task.setLeftCaption(left.optString("caption"));
                task.setLeftUrl(left.optString("url"));
                JSONObject right = item.optJSONObject("rbutton");
                if(right == null){
                    right = new JSONObject();
                }
                task.setRightCaption(right.optString("caption"));
                task.setRightUrl(right.optString("url"));
                taskList.add(task);
            }
            // Returns null when np_task is empty; no flags are then overlaid, and tasks keep the
            // began and completed values of a new Task.
            List<Task> taskInfoList = this.queryAllTaskInfo();
            Map<Integer, Task> taskInfoMap = new Hashtable<>();
            if(taskInfoList != null){
                for(int i=0; i<taskInfoList.size(); i++){
                    Task task = taskInfoList.get(i);
                    // The map is keyed by task id; if an id appears twice, the last row wins.
                    taskInfoMap.put(task.getTaskId(), task);
                }
                for(int i=0; i<taskList.size(); i++){
                    Task task = taskList.get(i);
                    Task taskInfo = taskInfoMap.get(task.getTaskId());
                    // Tasks with no np_task row keep the flag values of a new Task.
                    if(taskInfo != null){
                        task.setBegan(taskInfo.isBegan());
                        task.setCompleted(taskInfo.isCompleted());
                    }
                }
            }
            // Example: cached at 1,000,000 ms with expires 7,200,000, the list is fresh until the
            // clock passes 8,200,000. After that, -42 is reported along with the tips, the parsed
            // JSON and the merged list, so the caller may still show stale data.
            if(updated + expires < System.currentTimeMillis()){
                callback.onLoadFailed(-42, "", tips, data, taskList);
            }else{
                // A fresh result passes hasNew and tips; the last two arguments are null.
                callback.onTaskListLoaded(taskList, hasNew, tips, null, null);
            }
        }
    }

    @Override
    public void getReward(int taskId, GetRewardCallback callback) {

    }

    @Override
    public void taskBegin(int taskId) {
        // Reading the row first keeps its completed flag, because updateTaskInfo writes both
        // columns.
        Task task = queryTaskInfo(taskId);
        if (task == null){
            task = new Task();
            task.setTaskId(taskId);
            task.setBegan(true);
            insertTaskInfo(task);
        }else{
            task.setBegan(true);
            this.updateTaskInfo(task);
        }
    }

    @Override
    public void taskCompleted(int taskId) {
        // Reading the row first keeps its began flag, because updateTaskInfo writes both columns.
        Task task = queryTaskInfo(taskId);
        if (task == null){
            task = new Task();
            task.setTaskId(taskId);
            task.setCompleted(true);
            insertTaskInfo(task);
        }else{
            task.setCompleted(true);
            this.updateTaskInfo(task);
        }
    }

    @Override
    public void cacheTaskList(JSONObject originJson) {
        if(originJson!=null){
            JSONObject cache;
            try {
                // Copying through toString and a new parse keeps the removal of dialog from
                // changing the caller's object.
                cache = new JSONObject(originJson.toString());
            } catch (JSONException e) {
                return;
            }
            // The dialog part is dropped and never reaches the cache.
            if (cache.has("dialog")){
                cache.remove("dialog");
            }
            String json = cache.toString();
            SQLiteDatabase db = mDbManager.getDataBase();
            ContentValues values = new ContentValues();
            values.put("key", CACHE_KEY);
            values.put("value", json);
            values.put("updated", System.currentTimeMillis());
            values.put("expires", CACHE_TASK_EXPIRES);
            // Updates the existing task_cache row or inserts one, keeping a single row for the
            // key.
            if(queryTaskCache().first != null){
                String whereClause = "key=?";
                String[] whereArgs = {CACHE_KEY};
                db.update("np_cache", values, whereClause, whereArgs);
            }else{
                db.insert("np_cache", null, values);
            }
        }
    }

    /**
     * Returns the value, updated and expires columns of the first matching row; the JSON is null
     * and both longs are 0 when no row exists.
     */
    private Pair<String, Pair<Long, Long>> queryTaskCache(){
        String cache = null;
        long updated = 0, expires = 0;
        SQLiteDatabase db = mDbManager.getDataBase();
        String[] columns = {"value", "updated", "expires"};
        String selection = "key=?";
        String[] selectionArgs = {CACHE_KEY};
        Cursor c = db.query("np_cache", columns, selection, selectionArgs, null, null, null);
        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            cache = c.getString(c.getColumnIndex("value"));
            updated = c.getLong(c.getColumnIndex("updated"));
            expires = c.getLong(c.getColumnIndex("expires"));
        }
        if(c != null){
            c.close();
        }
        return new Pair<String, Pair<Long, Long>>(cache, new Pair<Long, Long>(updated, expires));
    }

    private Task queryTaskInfo(int taskId){
        Task task = null;
        SQLiteDatabase db = mDbManager.getDataBase();
        String[] columns = {"conducted", "completed"};
        String selection = "task_id" + "=?";
        String selectionArgs[] = {taskId + ""};
        Cursor cursor = db.query("np_task", columns, selection, selectionArgs, null, null, null);
        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            task = new Task();
            task.setTaskId(taskId);
            // Any nonzero value counts as true.
            task.setBegan(cursor.getInt(cursor.getColumnIndex("conducted")) != 0);
            task.setCompleted(cursor.getInt(cursor.getColumnIndex("completed")) != 0);
        }
        if(cursor != null){
            cursor.close();
        }
        return task;
    }

    private List<Task> queryAllTaskInfo(){
        List<Task> taskList = null;
        SQLiteDatabase db = mDbManager.getDataBase();
        String[] columns= {"task_id", "conducted", "completed"};
        Cursor cursor = db.query("np_task", columns, null, null, null, null, null);
        if(cursor != null && cursor.getCount() > 0){
            taskList = new ArrayList<Task>();
            // The cursor starts before the first row, so moveToNext visits every row starting with
            // the first.
            while (cursor.moveToNext()){
                Task task = new Task();
                task.setTaskId(cursor.getInt(cursor.getColumnIndex("task_id")));
                task.setBegan(cursor.getInt(cursor.getColumnIndex("conducted")) != 0);
                task.setCompleted(cursor.getInt(cursor.getColumnIndex("completed")) != 0);
                taskList.add(task);
            }
        }
        if(cursor != null){
            cursor.close();
        }
        return taskList;
    }

    /**
     * Booleans are stored as 1 or 0, which the query methods read back with != 0.
     */
    private void insertTaskInfo(Task task){
        SQLiteDatabase db = mDbManager.getDataBase();
        ContentValues values = new ContentValues();
        values.put("task_id", task.getTaskId());
        values.put("conducted", task.isBegan());
        values.put("completed", task.isCompleted());
        db.insert("np_task", null, values);
    }

    /**
     * Both flags are written, so the task must carry current values for both; taskBegin and
     * taskCompleted get them from queryTaskInfo.
     */
    private void updateTaskInfo(Task task){
        SQLiteDatabase db = mDbManager.getDataBase();
        ContentValues values = new ContentValues();
        values.put("task_id", task.getTaskId());
        values.put("conducted", task.isBegan());
        values.put("completed", task.isCompleted());
        String whereClause = "task_id" + "=?";
        String whereArgs[] = {task.getTaskId()+""};
        db.update("np_task", values, whereClause, whereArgs);
    }

}
