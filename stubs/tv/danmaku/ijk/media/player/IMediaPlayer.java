// Stand-in for ijkplayer's IMediaPlayer: the player type the app's own player hands to its listeners (the app calls no member of it).
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
}
