/*
 * Persists two ints, GameCanvas.activeValue and GameCanvas.kungfuLevel, each as four big-endian
 * bytes in record 1 of its own MIDP record store. Saves open the store, creating it if missing,
 * add an empty record when the store is new so record 1 exists, write and close. Loads read record
 * 1 and decode it. The shared store field is closed and nulled before each save and after every
 * use.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameSaveStore {
   private static RecordStore store;

   public static void saveActive() {
      try {
         if (store != null) {
            store.closeRecordStore();
            store = null;
         }
         store = RecordStore.openRecordStore("actieve", true);
         byte[] data = toBytes(GameCanvas.activeValue);
         if (store.getNumRecords() < 1) {
            // Record IDs start at 1, so the first added record becomes record 1 for setRecord.
            store.addRecord(null, 0, 0);
         }

         store.setRecord(1, data, 0, data.length);
         store.closeRecordStore();
         store = null;
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public static void loadActive() {
      try {
         byte[] data = null;
         store = RecordStore.openRecordStore("actieve", true);
         if (store == null) {
            GameCanvas.activeValue = 0;
         } else {
            if (store != null && store.getNumRecords() >= 1) {
               data = store.getRecord(1);
            }

            store.closeRecordStore();
            store = null;
            GameCanvas.activeValue = fromBytes(data, 0);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public static void saveKungfu() {
      try {
         // The kungfu store is deleted before each save, so every save writes into a freshly
         // created store.
         clearKungfu();
         store = RecordStore.openRecordStore("kungfu", true);
         byte[] data = toBytes(GameCanvas.kungfuLevel);
         if (store.getNumRecords() < 1) {
            store.addRecord(null, 0, 0);
         }

         store.setRecord(1, data, 0, data.length);
         // The saved flag is set only after setRecord succeeds. A failure jumps to the catch and
         // leaves it unchanged.
         GameCanvas.kungfuSaved = true;
         store.closeRecordStore();
         store = null;
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public static final void loadKungfu() {
      try {
         byte[] data = null;
         store = RecordStore.openRecordStore("kungfu", true);
         if (store == null) {
            GameCanvas.kungfuSaved = false;
            GameCanvas.kungfuLevel = 1;
         } else {
            if (store != null && store.getNumRecords() >= 1) {
               data = store.getRecord(1);
            }

            store.closeRecordStore();
            store = null;
            GameCanvas.kungfuLevel = fromBytes(data, 0);
            GameCanvas.kungfuSaved = true;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public static void clearKungfu() {
      try {
         if (store != null) {
            store.closeRecordStore();
            store = null;
         }

         // Deleting a store that does not exist throws RecordStoreException, which is ignored, so
         // clearing works on first run.
         RecordStore.deleteRecordStore("kungfu");
      } catch (RecordStoreException ex) {
      }
   }

   // big-endian encoding
   private static byte[] toBytes(int value) {
      // For example, 258 becomes {0, 0, 1, 2}.
      byte[] result = new byte[4];
      result[0] = (byte)(255 & value >> 24);
      result[1] = (byte)(255 & value >> 16);
      result[2] = (byte)(255 & value >> 8);
      result[3] = (byte)(255 & value >> 0);
      return result;
   }

   // big-endian decoding
   private static int fromBytes(byte[] data, int offset) {
      int result = 0;
      // The masks undo sign extension when a byte is promoted to int. For {0, 0, 1, (byte)0xFF}
      // the sum is 256 + 255 = 511. Without the last mask, 0xFF would add -1 instead.
      result += data[offset] << 24 & -16777216;
      result += data[offset + 1] << 16 & 16711680;
      result += data[offset + 2] << 8 & '\uff00';
      result += data[offset + 3] << 0 & 255;
      return result;
   }
}
