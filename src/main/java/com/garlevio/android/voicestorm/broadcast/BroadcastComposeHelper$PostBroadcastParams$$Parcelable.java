/*
 * Turns a PostBroadcastParams into Parcel data and back, so it can travel inside Bundles and
 * Intents as a Parceler ParcelWrapper. write and read must walk the fields in exactly the same
 * order, from waitUntilReady through scheduledDate, subject, tagIds and the rest to postId;
 * changing one side alone shifts every later value. An IdentityCollection gives each instance an
 * int key, which is written first, so an instance seen again in the same parcel is stored as its
 * key only.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.garlevio.android.voicestorm.broadcast.BroadcastComposeHelper.PostBroadcastParams;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BroadcastComposeHelper$PostBroadcastParams$$Parcelable implements Parcelable, ParcelWrapper<PostBroadcastParams> {
  /**
   * The wrapped params, returned unchanged by getParcel.
   */
  private PostBroadcastParams postBroadcastParams;
  @SuppressWarnings("unused")
  public static final Parcelable.Creator<BroadcastComposeHelper$PostBroadcastParams$$Parcelable> CREATOR = new Parcelable.Creator<BroadcastComposeHelper$PostBroadcastParams$$Parcelable>() {
    @Override
    public BroadcastComposeHelper$PostBroadcastParams$$Parcelable createFromParcel(Parcel parcel) {
      // A new identity map for each parcel keeps keys from one unparceling separate from the next.
      IdentityCollection identityMap = new IdentityCollection();
      return new BroadcastComposeHelper$PostBroadcastParams$$Parcelable(read(parcel, identityMap));
    }

    @Override
    public BroadcastComposeHelper$PostBroadcastParams$$Parcelable[] newArray(int size) {
      // Required by the Parcelable contract; the array starts with null slots.
      return new BroadcastComposeHelper$PostBroadcastParams$$Parcelable[size];
    }
  };

  public BroadcastComposeHelper$PostBroadcastParams$$Parcelable(PostBroadcastParams postBroadcastParams) {
      this.postBroadcastParams = postBroadcastParams;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
      // Writing also starts from an empty identity map, matching the fresh map that
      // createFromParcel uses.
      IdentityCollection identityMap = new IdentityCollection();
      write(postBroadcastParams, parcel, flags, identityMap);
  }

  public static void write(PostBroadcastParams params, Parcel parcel, int flags, IdentityCollection identityMap) {
    // getKey yields -1 for an instance not yet written to this parcel.
    int key = identityMap.getKey(params);
    if (key != -1) {
      // The instance was already written, so only its key goes out, and read returns the earlier
      // instance for it.
      parcel.writeInt(key);
    } else {
      // Registers the instance and writes its new key before the fields, so read can register it
      // under the same key.
      parcel.writeInt(identityMap.put(params));
      // Booleans go out as the ints 1 or 0.
      parcel.writeInt(params.waitUntilReady ? 1 : 0);
      parcel.writeSerializable(params.scheduledDate);
      parcel.writeString(params.subject);
      // A list is written as -1 when null. Otherwise the size comes first, then each element as -1
      // for null or as 1 followed by the value; for example [7, null] becomes 2, 1, 7, -1.
      if (params.tagIds == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(params.tagIds.size());
        for (Long tagId : params.tagIds) {
          if (tagId == null) {
            parcel.writeInt(-1);
          } else {
            parcel.writeInt(1);
            parcel.writeLong(tagId);
          }
        }
      }
      parcel.writeString(params.priority);
      parcel.writeInt(params.sendNotification ? 1 : 0);
      // The Uri is written as a Parcelable with the caller's flags.
      parcel.writeParcelable(params.attachmentUri, flags);
      // A nullable Long uses the same marker: -1 for null, otherwise 1 and then the value.
      if (params.currentUserId == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeLong(params.currentUserId);
      }
      if (params.divisionIds == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(params.divisionIds.size());
        for (Long divisionId : params.divisionIds) {
          if (divisionId == null) {
            parcel.writeInt(-1);
          } else {
            parcel.writeInt(1);
            parcel.writeLong(divisionId);
          }
        }
      }
      if (params.groupIds == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(params.groupIds.size());
        for (Long groupId : params.groupIds) {
          if (groupId == null) {
            parcel.writeInt(-1);
          } else {
            parcel.writeInt(1);
            parcel.writeLong(groupId);
          }
        }
      }
      if (params.userIds == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(params.userIds.size());
        for (Long userId : params.userIds) {
          if (userId == null) {
            parcel.writeInt(-1);
          } else {
            parcel.writeInt(1);
            parcel.writeLong(userId);
          }
        }
      }
      if (params.selectedFlags == null) {
        parcel.writeInt(-1);
      } else {
        // The array's own length is written; params built by the constructor hold 5 flags.
        parcel.writeInt(params.selectedFlags.length);
        for (Boolean flag : params.selectedFlags) {
          if (flag == null) {
            parcel.writeInt(-1);
          } else {
            parcel.writeInt(1);
            // Each present flag takes two ints: the marker, then 1 or 0.
            parcel.writeInt(flag ? 1 : 0);
          }
        }
      }
      parcel.writeLong(params.timestamp);
      parcel.writeString(params.title);
      parcel.writeString(params.message);
      parcel.writeString(params.postId);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public PostBroadcastParams getParcel() {
    return postBroadcastParams;
  }

  public static PostBroadcastParams read(Parcel parcel, IdentityCollection identityMap) {
    PostBroadcastParams params;
    // The first int is the identity key the writer assigned.
    int key = parcel.readInt();
    if (identityMap.containsKey(key)) {
      // A reserved key means its object is still being built and cannot be returned, so reading
      // stops with a ParcelerRuntimeException.
      if (identityMap.isReserved(key)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      // This key was seen before, so the same instance is reused and no fields are read; the
      // writer wrote none for it.
      params = (PostBroadcastParams) identityMap.get(key);
    } else {
      // The new instance is reserved and registered before its fields are read, so a later
      // reference in the same parcel resolves to it.
      int reservedKey = identityMap.reserve();
      params = new PostBroadcastParams();
      identityMap.put(reservedKey, params);
      // Only exactly 1 reads as true.
      boolean waitUntilReady = parcel.readInt() == 1;
      params.waitUntilReady = waitUntilReady;
      Date scheduledDate = (Date) parcel.readSerializable();
      params.scheduledDate = scheduledDate;
      String subject = parcel.readString();
      params.subject = subject;
      int tagCount = parcel.readInt();
      List<Long> tagIds;
      // A negative count means null, so a null list and an empty list (count 0) stay distinct.
      if (tagCount < 0) {
        tagIds = null;
      } else {
        tagIds = new ArrayList<Long>();
        for (int i = 0; i < tagCount; i++) {
          Long tagId;
          int present = parcel.readInt();
          // Any negative marker gives a null element; otherwise a long follows.
          if (present < 0) {
            tagId = null;
          } else {
            tagId = parcel.readLong();
          }
          tagIds.add(tagId);
        }
      }
      params.tagIds = tagIds;
      String priority = parcel.readString();
      params.priority = priority;
      boolean sendNotification = parcel.readInt() == 1;
      params.sendNotification = sendNotification;
      // This class's loader is used to locate the Uri class.
      Uri attachmentUri = (Uri) parcel.readParcelable(BroadcastComposeHelper$PostBroadcastParams$$Parcelable.class.getClassLoader());
      params.attachmentUri = attachmentUri;
      int userIdPresent = parcel.readInt();
      Long currentUserId;
      if (userIdPresent < 0) {
        currentUserId = null;
      } else {
        currentUserId = parcel.readLong();
      }
      params.currentUserId = currentUserId;
      int divisionCount = parcel.readInt();
      List<Long> divisionIds;
      if (divisionCount < 0) {
        divisionIds = null;
      } else {
        divisionIds = new ArrayList<Long>();
        for (int i = 0; i < divisionCount; i++) {
          Long divisionId;
          int present = parcel.readInt();
          if (present < 0) {
            divisionId = null;
          } else {
            divisionId = parcel.readLong();
          }
          divisionIds.add(divisionId);
        }
      }
      params.divisionIds = divisionIds;
      int groupCount = parcel.readInt();
      List<Long> groupIds;
      if (groupCount < 0) {
        groupIds = null;
      } else {
        groupIds = new ArrayList<Long>();
        for (int i = 0; i < groupCount; i++) {
          Long groupId;
          int present = parcel.readInt();
          if (present < 0) {
            groupId = null;
          } else {
            groupId = parcel.readLong();
          }
          groupIds.add(groupId);
        }
      }
      params.groupIds = groupIds;
      int userCount = parcel.readInt();
      List<Long> userIds;
      if (userCount < 0) {
        userIds = null;
      } else {
        userIds = new ArrayList<Long>();
        for (int i = 0; i < userCount; i++) {
          Long userId;
          int present = parcel.readInt();
          if (present < 0) {
            userId = null;
          } else {
            userId = parcel.readLong();
          }
          userIds.add(userId);
        }
      }
      params.userIds = userIds;
      int flagCount = parcel.readInt();
      Boolean[] selectedFlags;
      if (flagCount < 0) {
        selectedFlags = null;
      } else {
        // The array is sized to the count read, so a count of 0 gives an empty array rather than
        // the 5-slot default.
        selectedFlags = new Boolean[flagCount];
        for (int i = 0; i < flagCount; i++) {
          Boolean flag;
          int present = parcel.readInt();
          if (present < 0) {
            flag = null;
          } else {
            // The flag's value is the second int, and only 1 means true.
            flag = parcel.readInt() == 1;
          }
          selectedFlags[i] = flag;
        }
      }
      params.selectedFlags = selectedFlags;
      // timestamp is a primitive and is always present.
      long timestamp = parcel.readLong();
      params.timestamp = timestamp;
      String title = parcel.readString();
      params.title = title;
      String message = parcel.readString();
      params.message = message;
      String postId = parcel.readString();
      params.postId = postId;
      // Also stores the instance under the key read from the parcel, which is how later key-only
      // entries find it.
      identityMap.put(key, params);
    }
    return params;
  }
}
