/*
 * Carries a DsApiPost across an Android Parcel by writing its fields in a fixed sequence and
 * reading them back in that same sequence, since nothing in the stream names a field. The static
 * write and read do the work both for this wrapper and for any outer object that embeds a post;
 * authors, images, links and the other nested parts go through their own wrapper classes, all
 * sharing one IdentityCollection per pass. Each object is prefixed with an int key, so an instance
 * met again in the same pass is sent as that key alone and read back as the same instance.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;

/**
 * Parcelable wrapper for DsApiPost; read takes the fields back in the order write sends them.
 */
public class DsApiPost$$Parcelable implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiPost> {
  /**
   * The wrapped post; set by the constructor, written by writeToParcel and handed back by
   * getParcel.
   */
  private DsApiPost dsApiPost$$0;

  /**
   * Keeps the reference as given; its fields are read only when writeToParcel runs, so the values
   * at that moment are what gets parcelled.
   */
  public DsApiPost$$Parcelable(DsApiPost dsApiPost$$2) {
    dsApiPost$$0 = dsApiPost$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // Each top-level write starts a fresh IdentityCollection, so keys are numbered per parcel
    // pass; that same collection then flows into every nested writer.
    write(dsApiPost$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * Also called by outer writers that embed a post; they must pass the identity collection of
   * their current pass so keys agree with what the matching read sees.
   */
  public static void write(DsApiPost dsApiPost$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identity$$0) {
    int identity$$1 = identity$$0.getKey(dsApiPost$$1);
    // getKey gives -1 for an instance not yet written in this pass; any other value means it was
    // already sent in full, so only the key goes out and read resolves it through identity$$3.get.
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      // put registers the post and returns its new key, sent first so read can record the rebuilt
      // object under that number; the fields follow in an order read must copy exactly, e.g.
      // swapping title and tagLine here alone would load each into the other.
      parcel$$1.writeInt(identity$$0.put(dsApiPost$$1));
      parcel$$1.writeString(dsApiPost$$1.postId);
      parcel$$1.writeString(dsApiPost$$1.title);
      parcel$$1.writeString(dsApiPost$$1.tagLine);
      parcel$$1.writeString(dsApiPost$$1.description);
      parcel$$1.writeString(dsApiPost$$1.content);
      parcel$$1.writeString(dsApiPost$$1.location);
      parcel$$1.writeString(dsApiPost$$1.permaLink);
      parcel$$1.writeString(dsApiPost$$1.cleanPermaLink);
      parcel$$1.writeString(dsApiPost$$1.provider);
      parcel$$1.writeString(dsApiPost$$1.providerPostId);
      // Dates go as Serializable objects; read casts each back to Date at the same position.
      parcel$$1.writeSerializable(dsApiPost$$1.providerTimeStamp);
      // Nested objects are written inline through their own wrappers with the same flags and
      // identity collection, so an author instance already sent in this pass goes out as its key.
      DsApiPostAuthor$$Parcelable.write(dsApiPost$$1.author, parcel$$1, flags$$0, identity$$0);
      DsApiUserOverview$$Parcelable.write(dsApiPost$$1.creatorInfo, parcel$$1, flags$$0, identity$$0);
      parcel$$1.writeString(dsApiPost$$1.creatorComments);
      parcel$$1.writeSerializable(dsApiPost$$1.publishDate);
      parcel$$1.writeSerializable(dsApiPost$$1.modifiedDate);
      parcel$$1.writeSerializable(dsApiPost$$1.startDate);
      parcel$$1.writeSerializable(dsApiPost$$1.endDate);
      parcel$$1.writeSerializable(dsApiPost$$1.eventStartDate);
      parcel$$1.writeSerializable(dsApiPost$$1.eventEndDate);
      // Ints and the later long are written raw; read uses readInt and readLong at the same
      // positions, and a width mismatch would shift every later field.
      parcel$$1.writeInt(dsApiPost$$1.receivedPublishPoints);
      parcel$$1.writeInt(dsApiPost$$1.sharePoints);
      parcel$$1.writeInt(dsApiPost$$1.clickPoints);
      parcel$$1.writeString(dsApiPost$$1.suggestedShareText);
      parcel$$1.writeString(dsApiPost$$1.shortSuggestedShareText);
      // Length prefix with -1 for null: null writes -1, an empty list writes 0, and ["a","b"]
      // writes 2, "a", "b"; read turns a negative length back into null, keeping empty and null
      // apart.
      if (dsApiPost$$1.suggestedShareTextList == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiPost$$1.suggestedShareTextList.size());
        for (String item$$1 : dsApiPost$$1.suggestedShareTextList) {
          parcel$$1.writeString(item$$1);
        }
      }
      parcel$$1.writeLong(dsApiPost$$1.pageTemplateId);
      parcel$$1.writeString(dsApiPost$$1.classification);
      // Booleans go as 1 or 0; read treats exactly 1 as true.
      parcel$$1.writeInt(dsApiPost$$1.sharable ? 1 : 0);
      parcel$$1.writeInt(dsApiPost$$1.isSocialPost ? 1 : 0);
      parcel$$1.writeInt(dsApiPost$$1.shareWithImages ? 1 : 0);
      parcel$$1.writeInt(dsApiPost$$1.shareImagesOnly ? 1 : 0);
      parcel$$1.writeInt(dsApiPost$$1.internalDiscussionsEnabled ? 1 : 0);
      parcel$$1.writeInt(dsApiPost$$1.isLikedByUser ? 1 : 0);
      parcel$$1.writeInt(dsApiPost$$1.pinned ? 1 : 0);
      parcel$$1.writeString(dsApiPost$$1.language);
      parcel$$1.writeString(dsApiPost$$1.largeImageAssetId);
      // Same -1 or size prefix, then each entry as its key string followed by the value written by
      // DsApiImageInfo$$Parcelable.
      if (dsApiPost$$1.images == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiPost$$1.images.size());
        // Entries go out in the map's iteration order; read puts them into a new HashMap, so the
        // pairs carry over but not that order.
        for (Map.Entry<String, DsApiImageInfo> entry$$2 : dsApiPost$$1.images.entrySet()) {
          parcel$$1.writeString(entry$$2.getKey());
          DsApiImageInfo$$Parcelable.write(entry$$2.getValue(), parcel$$1, flags$$0, identity$$0);
        }
      }
      // This and each list below use the same -1 or size prefix, with each element written by its
      // own wrapper in list order, which read restores by appending.
      if (dsApiPost$$1.links == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiPost$$1.links.size());
        for (DsApiPostLink item$$3 : dsApiPost$$1.links) {
          DsApiPostLink$$Parcelable.write(item$$3, parcel$$1, flags$$0, identity$$0);
        }
      }
      if (dsApiPost$$1.media == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiPost$$1.media.size());
        for (DsApiPostMedia item$$4 : dsApiPost$$1.media) {
          DsApiPostMedia$$Parcelable.write(item$$4, parcel$$1, flags$$0, identity$$0);
        }
      }
      if (dsApiPost$$1.documents == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiPost$$1.documents.size());
        for (DsApiDocumentInfo item$$5 : dsApiPost$$1.documents) {
          DsApiDocumentInfo$$Parcelable.write(item$$5, parcel$$1, flags$$0, identity$$0);
        }
      }
      if (dsApiPost$$1.tags == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiPost$$1.tags.size());
        for (DsApiPostTag item$$6 : dsApiPost$$1.tags) {
          DsApiPostTag$$Parcelable.write(item$$6, parcel$$1, flags$$0, identity$$0);
        }
      }
      if (dsApiPost$$1.candidateImages == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiPost$$1.candidateImages.size());
        for (DsApiPostCandidateImage item$$7 : dsApiPost$$1.candidateImages) {
          DsApiPostCandidateImage$$Parcelable.write(item$$7, parcel$$1, flags$$0, identity$$0);
        }
      }
      if (dsApiPost$$1.shareCommentRules == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiPost$$1.shareCommentRules.size());
        for (DsApiPostShareCommentRules item$$8 : dsApiPost$$1.shareCommentRules) {
          DsApiPostShareCommentRules$$Parcelable.write(item$$8, parcel$$1, flags$$0, identity$$0);
        }
      }
      if (dsApiPost$$1.shareDisclosures == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiPost$$1.shareDisclosures.size());
        for (DsApiPostShareDisclosure item$$9 : dsApiPost$$1.shareDisclosures) {
          DsApiPostShareDisclosure$$Parcelable.write(item$$9, parcel$$1, flags$$0, identity$$0);
        }
      }
      // statistics sits after the list blocks and before the trailing flag and strings; read
      // expects it exactly here.
      DsApiPostStatistics$$Parcelable.write(dsApiPost$$1.statistics, parcel$$1, flags$$0, identity$$0);
      parcel$$1.writeInt(dsApiPost$$1.isPotentialDuplicate ? 1 : 0);
      parcel$$1.writeString(dsApiPost$$1.postType);
      parcel$$1.writeString(dsApiPost$$1.postSourceType);
      parcel$$1.writeString(dsApiPost$$1.postBylineType);
      parcel$$1.writeString(dsApiPost$$1.approvalState);
      parcel$$1.writeString(dsApiPost$$1.displayMode);
      // Final field; nothing marks the end of a post, so the next bytes belong to whatever the
      // outer writer sends after it.
      parcel$$1.writeString(dsApiPost$$1.status);
    }
  }

  @Override
  public int describeContents() {
    // Reports no special contents, so the CONTENTS_FILE_DESCRIPTOR bit is not set.
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiPost getParcel() {
    // Returns the instance passed to the constructor or rebuilt by CREATOR, not a copy.
    return dsApiPost$$0;
  }

  /**
   * Mirror of write: consumes the key int, then either builds a new post from the fields that
   * follow or, for a key already seen in this pass, returns the earlier instance without reading
   * further for it.
   */
  public static com.garlevio.dsapi.v1.type.DsApiPost read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    // The key write sent first, ahead of either a full post or a back-reference.
    int i$$0 = parcel$$2.readInt();
    DsApiPost obj$$0;
    // An unknown key means the full field sequence follows; a known one means write sent only the
    // key.
    if (!identity$$3.containsKey(i$$0)) {
      // reserve and put register the empty instance before any field is read, so it is already in
      // identity$$3 while the nested reads below run.
      int key$$2 = identity$$3.reserve();
      DsApiPost dsApiPost$$3 = new com.garlevio.dsapi.v1.type.DsApiPost();
      identity$$3.put(key$$2, dsApiPost$$3);
      dsApiPost$$3.postId = parcel$$2.readString();
      dsApiPost$$3.title = parcel$$2.readString();
      dsApiPost$$3.tagLine = parcel$$2.readString();
      dsApiPost$$3.description = parcel$$2.readString();
      dsApiPost$$3.content = parcel$$2.readString();
      dsApiPost$$3.location = parcel$$2.readString();
      dsApiPost$$3.permaLink = parcel$$2.readString();
      dsApiPost$$3.cleanPermaLink = parcel$$2.readString();
      dsApiPost$$3.provider = parcel$$2.readString();
      dsApiPost$$3.providerPostId = parcel$$2.readString();
      // The cast relies on write having put a Date at this exact position.
      dsApiPost$$3.providerTimeStamp = ((Date)parcel$$2.readSerializable());
      // Nested reads share identity$$3, so a key already built in this pass resolves to that same
      // instance.
      dsApiPost$$3.author = DsApiPostAuthor$$Parcelable.read(parcel$$2, identity$$3);
      dsApiPost$$3.creatorInfo = DsApiUserOverview$$Parcelable.read(parcel$$2, identity$$3);
      dsApiPost$$3.creatorComments = parcel$$2.readString();
      dsApiPost$$3.publishDate = ((Date)parcel$$2.readSerializable());
      dsApiPost$$3.modifiedDate = ((Date)parcel$$2.readSerializable());
      dsApiPost$$3.startDate = ((Date)parcel$$2.readSerializable());
      dsApiPost$$3.endDate = ((Date)parcel$$2.readSerializable());
      dsApiPost$$3.eventStartDate = ((Date)parcel$$2.readSerializable());
      dsApiPost$$3.eventEndDate = ((Date)parcel$$2.readSerializable());
      dsApiPost$$3.receivedPublishPoints = parcel$$2.readInt();
      dsApiPost$$3.sharePoints = parcel$$2.readInt();
      dsApiPost$$3.clickPoints = parcel$$2.readInt();
      dsApiPost$$3.suggestedShareText = parcel$$2.readString();
      dsApiPost$$3.shortSuggestedShareText = parcel$$2.readString();
      // Length prefix from write: negative gives null, 0 gives an empty list, and 2 reads two
      // strings.
      int size$$1 = parcel$$2.readInt();
      ArrayList<String> list$$1;
      if (size$$1 < 0) {
        list$$1 = null;
      } else {
        // Pre-sized to the count so the appends below need no growth.
        list$$1 = new ArrayList<String>(size$$1);
        for (int index$$1 = 0; index$$1 < size$$1; index$$1++) {
          list$$1.add(parcel$$2.readString());
        }
      }
      dsApiPost$$3.suggestedShareTextList = list$$1;
      dsApiPost$$3.pageTemplateId = parcel$$2.readLong();
      dsApiPost$$3.classification = parcel$$2.readString();
      // Any int other than 1 reads as false.
      dsApiPost$$3.sharable = parcel$$2.readInt() == 1;
      dsApiPost$$3.isSocialPost = parcel$$2.readInt() == 1;
      dsApiPost$$3.shareWithImages = parcel$$2.readInt() == 1;
      dsApiPost$$3.shareImagesOnly = parcel$$2.readInt() == 1;
      dsApiPost$$3.internalDiscussionsEnabled = parcel$$2.readInt() == 1;
      dsApiPost$$3.isLikedByUser = parcel$$2.readInt() == 1;
      dsApiPost$$3.pinned = parcel$$2.readInt() == 1;
      dsApiPost$$3.language = parcel$$2.readString();
      dsApiPost$$3.largeImageAssetId = parcel$$2.readString();
      int size$$2 = parcel$$2.readInt();
      HashMap<String, DsApiImageInfo> map$$2;
      if (size$$2 < 0) {
        map$$2 = null;
      } else {
        // Capacity comes from MapsUtil.initialHashMapCapacity applied to the entry count, not the
        // raw count.
        map$$2 = new HashMap<String, DsApiImageInfo>(MapsUtil.initialHashMapCapacity(size$$2));
        for (int index$$2 = 0; index$$2 < size$$2; index$$2++) {
          // Key is read before its value, matching write's entry layout.
          map$$2.put(parcel$$2.readString(), DsApiImageInfo$$Parcelable.read(parcel$$2, identity$$3));
        }
      }
      dsApiPost$$3.images = map$$2;
      int size$$3 = parcel$$2.readInt();
      ArrayList<DsApiPostLink> list$$3;
      if (size$$3 < 0) {
        list$$3 = null;
      } else {
        list$$3 = new ArrayList<DsApiPostLink>(size$$3);
        for (int index$$3 = 0; index$$3 < size$$3; index$$3++) {
          list$$3.add(DsApiPostLink$$Parcelable.read(parcel$$2, identity$$3));
        }
      }
      dsApiPost$$3.links = list$$3;
      int size$$4 = parcel$$2.readInt();
      ArrayList<DsApiPostMedia> list$$4;
      if (size$$4 < 0) {
        list$$4 = null;
      } else {
        list$$4 = new ArrayList<DsApiPostMedia>(size$$4);
        for (int index$$4 = 0; index$$4 < size$$4; index$$4++) {
          list$$4.add(DsApiPostMedia$$Parcelable.read(parcel$$2, identity$$3));
        }
      }
      dsApiPost$$3.media = list$$4;
      int size$$5 = parcel$$2.readInt();
      ArrayList<DsApiDocumentInfo> list$$5;
      if (size$$5 < 0) {
        list$$5 = null;
      } else {
        list$$5 = new ArrayList<DsApiDocumentInfo>(size$$5);
        for (int index$$5 = 0; index$$5 < size$$5; index$$5++) {
          list$$5.add(DsApiDocumentInfo$$Parcelable.read(parcel$$2, identity$$3));
        }
      }
      dsApiPost$$3.documents = list$$5;
      int size$$6 = parcel$$2.readInt();
      ArrayList<DsApiPostTag> list$$6;
      if (size$$6 < 0) {
        list$$6 = null;
      } else {
        list$$6 = new ArrayList<DsApiPostTag>(size$$6);
        for (int index$$6 = 0; index$$6 < size$$6; index$$6++) {
          list$$6.add(DsApiPostTag$$Parcelable.read(parcel$$2, identity$$3));
        }
      }
      dsApiPost$$3.tags = list$$6;
      int size$$7 = parcel$$2.readInt();
      ArrayList<DsApiPostCandidateImage> list$$7;
      if (size$$7 < 0) {
        list$$7 = null;
      } else {
        list$$7 = new ArrayList<DsApiPostCandidateImage>(size$$7);
        for (int index$$7 = 0; index$$7 < size$$7; index$$7++) {
          list$$7.add(DsApiPostCandidateImage$$Parcelable.read(parcel$$2, identity$$3));
        }
      }
      dsApiPost$$3.candidateImages = list$$7;
      int size$$8 = parcel$$2.readInt();
      ArrayList<DsApiPostShareCommentRules> list$$8;
      if (size$$8 < 0) {
        list$$8 = null;
      } else {
        list$$8 = new ArrayList<DsApiPostShareCommentRules>(size$$8);
        for (int index$$8 = 0; index$$8 < size$$8; index$$8++) {
          list$$8.add(DsApiPostShareCommentRules$$Parcelable.read(parcel$$2, identity$$3));
        }
      }
      dsApiPost$$3.shareCommentRules = list$$8;
      int size$$9 = parcel$$2.readInt();
      ArrayList<DsApiPostShareDisclosure> list$$9;
      if (size$$9 < 0) {
        list$$9 = null;
      } else {
        list$$9 = new ArrayList<DsApiPostShareDisclosure>(size$$9);
        for (int index$$9 = 0; index$$9 < size$$9; index$$9++) {
          list$$9.add(DsApiPostShareDisclosure$$Parcelable.read(parcel$$2, identity$$3));
        }
      }
      dsApiPost$$3.shareDisclosures = list$$9;
      // Read at the point write placed statistics, between the list blocks and the trailing flag.
      dsApiPost$$3.statistics = DsApiPostStatistics$$Parcelable.read(parcel$$2, identity$$3);
      dsApiPost$$3.isPotentialDuplicate = parcel$$2.readInt() == 1;
      dsApiPost$$3.postType = parcel$$2.readString();
      dsApiPost$$3.postSourceType = parcel$$2.readString();
      dsApiPost$$3.postBylineType = parcel$$2.readString();
      dsApiPost$$3.approvalState = parcel$$2.readString();
      dsApiPost$$3.displayMode = parcel$$2.readString();
      dsApiPost$$3.status = parcel$$2.readString();
      obj$$0 = dsApiPost$$3;
      // Records the finished post under the key taken from the parcel, the number later
      // back-references to this post carry.
      identity$$3.put(i$$0, obj$$0);
    } else {
      // When identity$$3 reports the key as reserved, read throws ParcelerRuntimeException instead
      // of casting whatever it holds for that key.
      if (identity$$3.isReserved(i$$0)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      // Back-reference: the instance built earlier in this pass is returned, so objects shared
      // before writing stay shared after reading.
      obj$$0 = (DsApiPost)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  /**
   * Android looks up this public static field by name to rebuild the wrapper from a Parcel.
   */
  public static final Parcelable.Creator<DsApiPost$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPost$$Parcelable>() {
    @Override
    public DsApiPost$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      // A fresh IdentityCollection per parcel, matching the fresh one writeToParcel starts, so
      // both sides number keys from the same empty state.
      return new DsApiPost$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiPost$$Parcelable[] newArray(int size) {
      // Elements stay null until the caller fills them.
      return new DsApiPost$$Parcelable[size];
    }
  };
}
