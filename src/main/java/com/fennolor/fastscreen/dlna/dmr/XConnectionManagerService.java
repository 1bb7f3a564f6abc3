/*
 * Declares the ConnectionManager service for this media renderer and fills its sink protocol info
 * with a fixed set of image, video and audio MIME types. All of the work happens once, in the
 * no-argument constructor. The inherited constructor first sets up the sink list. Each MIME string
 * below is then parsed into a MimeType, wrapped in a ProtocolInfo and appended to that list, and
 * the final size is logged. The class adds no fields or methods of its own, so the list is
 * extended only while an instance is being built.
 */
package com.fennolor.fastscreen.dlna.dmr;

import com.socks.library.KLog;

import org.fourthline.cling.support.connectionmanager.ConnectionManagerService;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.seamless.util.MimeType;

/**
 * ConnectionManager implementation.
 * <p>
 * Adds common image, video and audio media types to the sink protocol info.
 */
public class XConnectionManagerService extends ConnectionManagerService {

    /**
     * Java runs the inherited no-argument constructor before this body, which is why
     * sinkProtocolInfo can be used here without a null check. Every entry below is added after
     * whatever that constructor already put in the list. Nothing here catches exceptions, so if
     * MimeType.valueOf rejected any string, the exception would leave this constructor and no
     * service object would be created.
     */
    public XConnectionManagerService() {
        // The image types come first. Each call passes only a content format to ProtocolInfo, so
        // the remaining protocol-info fields keep the defaults that constructor chooses. As a
        // result, entries built this way differ from one another only in their MIME type.
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/bmp")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-ms-bmp")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/gif")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/png")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/jpeg")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/pjpeg")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/tiff")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-windows-bmp")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-jg")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/vnd.dwg")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-dwg")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/fif")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/florian")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/vnd.fpx")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/vnd.net-fpx")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/g3fax")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-icon")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/ief")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-jps")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/jutvision")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/vasa")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/naplps")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-niff")));
        // Several formats appear here under more than one spelling, such as image/pict and
        // image/x-pict, or image/tiff and image/x-tiff. Each spelling is a separate string passed
        // to valueOf, so each one becomes its own entry rather than being folded into another.
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-portable-bitmap")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-pict")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-pcx")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-portable-graymap")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/pict")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-xpixmap")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-portable-anymap")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-portable-pixmap")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-quicktime")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/cmu-raster")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/cmu-raster")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/vnd.rn-realflash")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-rgb")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/vnd.rn-realpix")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-tiff")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/vnd.wap.wbmp")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-xbitmap")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-xbm")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/xbm")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/vnd.xiff")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/xpm")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-xwd")));
        // This is the last image entry. Every string in this group has the image/ top-level type,
        // so moving a line between groups only changes where it sits in the list, not what it
        // describes.
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("image/x-xwindowdump")));

        // The video types start here. They are added after all the image entries, so in the list
        // they follow the 46 image entries added above. An example: video/mp4 becomes a
        // ProtocolInfo whose content format is the string video/mp4 as given to valueOf.
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/avi")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/msvideo")));
        // This type name, like audio/vnd.dlna.adts further down, is in the vnd vendor tree. It is
        // passed through valueOf exactly like the general-purpose names around it, with no special
        // handling.
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/vnd.dlna.mpeg-tts")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-msvideo")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/mp2ts")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/mp2p")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/avs-video")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/mpeg")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-mpeg")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/3gpp")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/mp4")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/3gp2")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/animaflex")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-la-asf")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-ms-asf")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-ms-asf-plugin")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-dv")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/dl")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-dl")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-dv")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/fli")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-fli")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-atomic3d-feature")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/gl")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-gl")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-isvideo")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-motion-jpeg")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/quicktime")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-sgi-movie")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-mpeq2a")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-qtc")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/vnd.rn-realvideo")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-scm")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/vdo")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/vivo")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/vnd.vivo")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/vosaic")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-amt-demorun")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-amt-showrun")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-ms-wmv")));
        // This is the last video entry. Counting from video/avi down to here gives 41 add calls in
        // this group.
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("video/x-matroska")));

        // The audio types start here and run to the end of the constructor. They reuse the same
        // pattern as the other groups: parse with valueOf, wrap in a ProtocolInfo built from the
        // MimeType alone, then append to the inherited list.
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/mpeg")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/vnd.dlna.adts")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/quicktime")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-mpeg")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/mpeg3")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/mp4")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-mpeg-3")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-aiff")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/aiff")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/wav")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-wav")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-ms-wma")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/amr")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/3gpp")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/basic")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-au")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/make")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-gsm")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/it")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-jam")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/midi")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/nspaudio")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-nspaudio")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-liveaudio")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-mpequrl")));
        // A long subtype such as this one is still a single type/subtype string. valueOf gets it
        // in one piece, so it becomes one entry like any short name.
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-vnd.audioexplosion.mjuicemediafile")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/midi")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-midi")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-mid")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/mod")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-mod")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/make.my.funk")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/vnd.qcelp")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-pn-realaudio")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-pn-realaudio-plugin")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-realaudio")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/s3m")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-psid")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-adpcm")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/tsp-audio")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/tsplayer")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/voc")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-voc")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/voxware")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-twinvq-plugin")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/x-twinvq")));
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/xm")));
        // This subtype begins with an upper-case letter. The string reaches valueOf exactly as
        // written here, so any handling of case is left to that parser.
        this.sinkProtocolInfo.add(new ProtocolInfo(MimeType.valueOf("audio/X-Alpha5")));

        // Logs the list size only after every add has run, so the number covers the whole list.
        // That includes any entries the inherited constructor placed there, not just the ones
        // added here. A worked example: starting from an empty list, with every add storing its
        // element, the log shows 135, which is 46 image, 41 video and 48 audio calls. A different
        // number means the starting list or the collection's handling of repeated types differed
        // from that case.
        KLog.d("Supported MIME types: " + sinkProtocolInfo.size());
    }
}
