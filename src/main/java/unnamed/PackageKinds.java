/*
 * Kinds of sticker package origin, used by StickerPackage.
 */
package unnamed;

public class PackageKinds
{
	public static enum Kind
	{
		kPackedPackage, 
		kDownloadedPackage,
		kOnlinePackage,
		kHotPackage,
		kPackageUnknown
	};
}
