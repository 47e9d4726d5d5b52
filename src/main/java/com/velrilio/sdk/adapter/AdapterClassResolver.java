/*
 * Maps an ad strategy to the fully qualified names of two classes for its ad channel: one that
 * initialises the channel and one that serves a given ad type. It also reports a fixed per-channel
 * timeout and two constant SDK values. Both name lookups follow the same path. A null strategy
 * yields null and a custom strategy supplies its own stored name. Otherwise the channel id, plus
 * the ad type for the per-ad class, picks a class under a root package derived from this class's
 * own name. Only strings are produced; nothing here loads or checks the named classes, and any
 * unlisted combination comes back as null.
 */
package com.velrilio.sdk.adapter;

import com.velrilio.sdk.sigmob.SigmobInterstitialAdapter;
import com.velrilio.sdk.sigmob.SigmobNativeAdapter;
import com.velrilio.sdk.sigmob.SigmobProxyAdapter;
import com.velrilio.sdk.sigmob.SigmobRewardVideoAdapter;
import com.velrilio.sdk.sigmob.SigmobSplashAdapter;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;

/**
 * Holds only static methods and no fields, so calls need no set-up or order, and each result
 * depends only on the arguments and on the package this class sits in.
 */
public class AdapterClassResolver {
    /**
     * 获取SDK类型
     */
    public static int getSdkType(){
        return 1;
    };

    /**
     * 获取SDK版本号
     */
    public static int getVersionCode(){
        return 144;
    };

    /**
     * 获取SDK初始化类名
     */
    public static String getAdapterInitClassName(ADStrategy strategy) {
        // A null strategy returns before the log call at the end, so nothing is recorded for it.
        if (strategy == null) {
            return null;
        }
        // A custom strategy skips the package-depth guard and the channel switch entirely. Its
        // stored init class name is returned unchanged, null or empty included, and is not logged.
        if (strategy.getIs_custom()) {
            return strategy.getAd_init_class();
        }
        // Stays null unless a case below assigns it, so an unlisted channel id falls out of the
        // switch and null is logged and returned.
        String className = null;
        // Checks the depth of this class's own qualified name. In its current package the name has
        // five segments, so the check passes and each of the three cuts below finds a dot.
        if (AdapterClassResolver.class.getName().split("\\.").length <= 2) {
            return null;
        }
        // 由本类的完整类名向上截取三级，得到适配器所在的根包名
        String rootPackage = AdapterClassResolver.class.getName();
        // Worked trace: com.velrilio.sdk.adapter.AdapterClassResolver loses one segment per line.
        // It becomes com.velrilio.sdk.adapter, then com.velrilio.sdk, then com.velrilio, so each
        // channel subpackage is looked for beside the sdk package. Moving this class to a
        // different depth changes every name built below.
        rootPackage = rootPackage.substring(0, rootPackage.lastIndexOf("."));
        rootPackage = rootPackage.substring(0, rootPackage.lastIndexOf("."));
        rootPackage = rootPackage.substring(0, rootPackage.lastIndexOf("."));
        // Picks one init class per channel, whatever the ad type. Each case ends in break, so the
        // order of the cases does not affect the result.
        switch (strategy.getChannel_id()) {
            //实例化广点通适配器
            case 16:
                className = rootPackage + ".gdt.GDTAdapterProxy";
                break;
            //实例化穿山甲适配器
            case 13:
                className = rootPackage + ".toutiao.TouTiaoAdapterProxy";
                break;
            //实例化Unity Ads适配器
            case 6:
                className = rootPackage + ".unity.UnityAdsAdapterProxy";
                break;
            case 4:
                className = rootPackage + ".vungle.VungleAdapterProxy";
                break;
            case 1:
                className = rootPackage + ".mtg.MintegralAdapterProxy";
                break;
            case 21:
                className = rootPackage + ".baidu.BdAdapterProxy";
                break;
            case 9:
                // Channel 9 takes its name from an imported class instead of the root package. The
                // result follows that class's real package, and the class must be present at
                // compile time, while every other channel here is only a string.
                className = SigmobProxyAdapter.class.getName();
                break;
            case 19:
                className = rootPackage + ".kuaishou.KuaiShouAdapterProxy";
                break;
            case 20:
                className = rootPackage + ".klevin.YkyAdapterProxy";
                break;
            case 22:
                className = rootPackage + ".gromore.GroAdapterProxy";
                break;
            case 23:
                className = rootPackage + ".oppo.OpAdapterProxy";
                break;
            case 24:
                className = rootPackage + ".vivo.ViAdapterProxy";
                break;
            case 25:
                className = rootPackage + ".huawei.HwAdapterProxy";
                break;
            case 26:
                className = rootPackage + ".mimo.MiAdapterProxy";
                break;
            case 29:
                className = rootPackage + ".taptap.TpAdapterProxy";
                break;
            case 28:
                className = rootPackage + ".qumeng.QMAdapterProxy";
                break;
            case 27:
                className = rootPackage + ".adscope.AdScopeAdapterProxy";
                break;
        }
        // Logs at info level for every non-custom lookup that passes the guard, so an unknown
        // channel shows up in the log as an init class name of null.
        WMLogUtil.i(WMLogUtil.TAG, "find " + strategy.getName() + " adapter init class name " + className);

        return className;
    }

    /**
     * Gives 20 * 1000 = 20000 for each listed channel id and -1 for any other id, including ids
     * that appear nowhere in this class.
     */
    public static int getChannelTimeout(int channelID){
        int channelTimeout = -1;
        switch (channelID) {
            // The list covers every channel in the two name lookups, plus 5, 7, 11, 12, 15 and 18.
            // Those six get a timeout here but have no built class name, so for them only a custom
            // strategy yields an adapter name.
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                channelTimeout = 20 * 1000;
                break;
        }
        return channelTimeout;
    }

    /**
     * 获取AdapterClassName
     */
    public static String getAdapterClassName(ADStrategy strategy) {
        // As in the init lookup, a null strategy returns before the log call and leaves no trace.
        if (strategy == null) {
            return null;
        }
        // A custom strategy returns its stored adapter class name untouched, with no channel or
        // ad-type mapping and no log entry.
        if (strategy.getIs_custom()) {
            return strategy.getAd_class();
        }
        String className = null;
        if (AdapterClassResolver.class.getName().split("\\.").length <= 2) {
            return null;
        }
        // 由本类的完整类名向上截取三级，得到适配器所在的根包名
        String rootPackage = AdapterClassResolver.class.getName();
        rootPackage = rootPackage.substring(0, rootPackage.lastIndexOf("."));
        rootPackage = rootPackage.substring(0, rootPackage.lastIndexOf("."));
        rootPackage = rootPackage.substring(0, rootPackage.lastIndexOf("."));
        // Makes a two-level choice: the channel id picks a subpackage and the ad type picks a
        // class inside it. Only ad types 1, 2, 4, 5 and 7 are ever tested, and an ad type that a
        // channel does not list leaves className null even though the channel is known.
        switch (strategy.getChannel_id()) {
            //实例化广点通适配器
            case 16:
                // Example: channel 16 with ad type 5 gives com.velrilio.gdt.GDTNativeAdAdapter.
                // With ad type 3 no branch matches, so the method logs and returns null.
                if (strategy.getAdType() == 1) {
                    className = rootPackage + ".gdt.GDTRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = rootPackage + ".gdt.GDTInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = rootPackage + ".gdt.GDTSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = rootPackage + ".gdt.GDTNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = rootPackage + ".gdt.GDTBannerAdapter";
                }
                break;
            //实例化穿山甲适配器
            case 13:
                if (strategy.getAdType() == 1) {
                    className = rootPackage + ".toutiao.TouTiaoRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = rootPackage + ".toutiao.TouTiaoInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = rootPackage + ".toutiao.TouTiaoSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = rootPackage + ".toutiao.TouTiaoNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = rootPackage + ".toutiao.TouTiaoBannerAdapter";
                }
                break;
            //实例化Unity Ads适配器
            case 6:
                // This channel tests only ad types 1, 4 and 7, so ad types 2 and 5 return null for
                // it.
                if (strategy.getAdType() == 1) {
                    className = rootPackage + ".unity.UnityAdsRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = rootPackage + ".unity.UnityAdsInterstitialAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = rootPackage + ".unity.UnityAdsBannerAdapter";
                }
                break;
            case 4:
                // Like channel 6, only ad types 1, 4 and 7 are mapped here.
                if (strategy.getAdType() == 1) {
                    className = rootPackage + ".vungle.VungleRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = rootPackage + ".vungle.VungleInterstitialAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = rootPackage + ".vungle.VungleBannerAdapter";
                }
                break;
            case 1:
                if (strategy.getAdType() == 1) {
                    className = rootPackage + ".mtg.MintegralRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = rootPackage + ".mtg.MintegralInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = rootPackage + ".mtg.MintegralSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = rootPackage + ".mtg.MintegralNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = rootPackage + ".mtg.MintegralBannerAdapter";
                }
                break;
            case 21:
                if (strategy.getAdType() == 1) {
                    className = rootPackage + ".baidu.BdRewardAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = rootPackage + ".baidu.BdInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = rootPackage + ".baidu.BdSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = rootPackage + ".baidu.BdNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = rootPackage + ".baidu.BdBannerAdapter";
                }
                break;
            case 9:
                // Covers ad types 1, 4, 2 and 5 through the imported classes, whose names follow
                // their own package. Ad type 7 has no branch and yields null, unlike channels 16,
                // 13 and 1, which map it.
                if (strategy.getAdType() == 1) {
                    className = SigmobRewardVideoAdapter.class.getName();
                } else if (strategy.getAdType() == 4) {
                    className = SigmobInterstitialAdapter.class.getName();
                } else if (strategy.getAdType() == 2) {
                    className = SigmobSplashAdapter.class.getName();
                } else if (strategy.getAdType() == 5) {
                    className = SigmobNativeAdapter.class.getName();
                }
                break;
            case 19:
                // Ad types 1, 4, 2 and 5 are mapped; ad type 7 yields null here.
                if (strategy.getAdType() == 1) {
                    className = rootPackage + ".kuaishou.KuaiShouRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = rootPackage + ".kuaishou.KuaiShouInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = rootPackage + ".kuaishou.KuaiShouSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = rootPackage + ".kuaishou.KuaiShouNativeAdAdapter";
                }
                break;
            case 20:
                // Only ad types 1, 4 and 2 are mapped for channel 20; 5 and 7 return null.
                if (strategy.getAdType() == 1) {
                    className = rootPackage + ".klevin.YkyRewardAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = rootPackage + ".klevin.YkyInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = rootPackage + ".klevin.YkySplashAdAdapter";
                }
                break;
            case 22:
                // Maps all five tested ad types, the same set as channels 16, 13, 1, 21, 23, 24,
                // 25 and 26.
                if (strategy.getAdType() == 1) {
                    className = rootPackage + ".gromore.GroRewardAdAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = rootPackage + ".gromore.GroInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = rootPackage + ".gromore.GroSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = rootPackage + ".gromore.GroNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = rootPackage + ".gromore.GroBannerAdapter";
                }
                break;
            case 23:
                if (strategy.getAdType() == 1) {
                    className = rootPackage + ".oppo.OpRewardAdAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = rootPackage + ".oppo.OpInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = rootPackage + ".oppo.OpSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = rootPackage + ".oppo.OpNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = rootPackage + ".oppo.OpBannerAdapter";
                }
                break;
            case 25:
                if (strategy.getAdType() == 1) {
                    className = rootPackage + ".huawei.HwRewardAdAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = rootPackage + ".huawei.HwInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = rootPackage + ".huawei.HwSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = rootPackage + ".huawei.HwNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = rootPackage + ".huawei.HwBannerAdapter";
                }
                break;
            case 24:
                if (strategy.getAdType() == 1) {
                    className = rootPackage + ".vivo.ViRewardAdAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = rootPackage + ".vivo.ViInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = rootPackage + ".vivo.ViSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = rootPackage + ".vivo.ViNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = rootPackage + ".vivo.ViBannerAdAdapter";
                }
                break;
            case 26:
                if (strategy.getAdType() == 1) {
                    className = rootPackage + ".mimo.MiRewardAdAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = rootPackage + ".mimo.MiInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = rootPackage + ".mimo.MiSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = rootPackage + ".mimo.MiNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = rootPackage + ".mimo.MiBannerAdAdapter";
                }
                break;
            case 29:
                // Tests ad types 1, 7 and 2 in that order. Each ad type can match at most one
                // branch, so the order does not change the result, and 4 and 5 return null.
                if (strategy.getAdType() == 1) {
                    className = rootPackage + ".taptap.TpRewardVideoAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = rootPackage + ".taptap.TpBannerAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = rootPackage + ".taptap.TpSplashAdapter";
                }
                break;
            case 28:
                // Ad types 1, 4, 2 and 5 are mapped; ad type 7 returns null.
                if (strategy.getAdType() == 1) {
                    className = rootPackage + ".qumeng.QMRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = rootPackage + ".qumeng.QMInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = rootPackage + ".qumeng.QMSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = rootPackage + ".qumeng.QMNativeAdAdapter";
                }
                break;
            case 27:
                // Channel 27 maps ad type 2 only; every other ad type returns null for it.
                if (strategy.getAdType() == 2) {
                    className = rootPackage + ".adscope.AdScopeSplashAdAdapter";
                }
                break;
        }

        // Logs the result before returning it, null included. A null here comes from an unknown
        // channel or an ad type the channel does not map.
        WMLogUtil.i(WMLogUtil.TAG, "find " + strategy.getName() + " adapter class name " + className);

        return className;
    }
}
