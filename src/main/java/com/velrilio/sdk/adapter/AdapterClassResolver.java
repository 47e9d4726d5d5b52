package com.velrilio.sdk.adapter;

import com.velrilio.sdk.sigmob.SigmobInterstitialAdapter;
import com.velrilio.sdk.sigmob.SigmobNativeAdapter;
import com.velrilio.sdk.sigmob.SigmobProxyAdapter;
import com.velrilio.sdk.sigmob.SigmobRewardVideoAdapter;
import com.velrilio.sdk.sigmob.SigmobSplashAdapter;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;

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
        if (strategy == null) {
            return null;
        }
        if (strategy.getIs_custom()) {
            return strategy.getAd_init_class();
        }
        String className = null;
        if (AdapterClassResolver.class.getName().split("\\.").length <= 2) {
            return null;
        }
        // 由本类的完整类名向上截取三级，得到适配器所在的根包名
        String fullPath = AdapterClassResolver.class.getName();
        fullPath = fullPath.substring(0, fullPath.lastIndexOf("."));
        fullPath = fullPath.substring(0, fullPath.lastIndexOf("."));
        fullPath = fullPath.substring(0, fullPath.lastIndexOf("."));
        switch (strategy.getChannel_id()) {
            //实例化广点通适配器
            case 16:
                className = fullPath + ".gdt.GDTAdapterProxy";
                break;
            //实例化穿山甲适配器
            case 13:
                className = fullPath + ".toutiao.TouTiaoAdapterProxy";
                break;
            //实例化Unity Ads适配器
            case 6:
                className = fullPath + ".unity.UnityAdsAdapterProxy";
                break;
            case 4:
                className = fullPath + ".vungle.VungleAdapterProxy";
                break;
            case 1:
                className = fullPath + ".mtg.MintegralAdapterProxy";
                break;
            case 21:
                className = fullPath + ".baidu.BdAdapterProxy";
                break;
            case 9:
                className = SigmobProxyAdapter.class.getName();
                break;
            case 19:
                className = fullPath + ".kuaishou.KuaiShouAdapterProxy";
                break;
            case 20:
                className = fullPath + ".klevin.YkyAdapterProxy";
                break;
            case 22:
                className = fullPath + ".gromore.GroAdapterProxy";
                break;
            case 23:
                className = fullPath + ".oppo.OpAdapterProxy";
                break;
            case 24:
                className = fullPath + ".vivo.ViAdapterProxy";
                break;
            case 25:
                className = fullPath + ".huawei.HwAdapterProxy";
                break;
            case 26:
                className = fullPath + ".mimo.MiAdapterProxy";
                break;
            case 29:
                className = fullPath + ".taptap.TpAdapterProxy";
                break;
            case 28:
                className = fullPath + ".qumeng.QMAdapterProxy";
                break;
            case 27:
                className = fullPath + ".adscope.AdScopeAdapterProxy";
                break;
        }
        WMLogUtil.i(WMLogUtil.TAG, "find " + strategy.getName() + " adapter init class name " + className);

        return className;
    }

    public static int getChannelTimeout(int channelID){
        int channelTimeout = -1;
        switch (channelID) {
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
        if (strategy == null) {
            return null;
        }
        if (strategy.getIs_custom()) {
            return strategy.getAd_class();
        }
        String className = null;
        if (AdapterClassResolver.class.getName().split("\\.").length <= 2) {
            return null;
        }
        // 由本类的完整类名向上截取三级，得到适配器所在的根包名
        String fullPath = AdapterClassResolver.class.getName();
        fullPath = fullPath.substring(0, fullPath.lastIndexOf("."));
        fullPath = fullPath.substring(0, fullPath.lastIndexOf("."));
        fullPath = fullPath.substring(0, fullPath.lastIndexOf("."));
        switch (strategy.getChannel_id()) {
            //实例化广点通适配器
            case 16:
                if (strategy.getAdType() == 1) {
                    className = fullPath + ".gdt.GDTRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = fullPath + ".gdt.GDTInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = fullPath + ".gdt.GDTSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = fullPath + ".gdt.GDTNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = fullPath + ".gdt.GDTBannerAdapter";
                }
                break;
            //实例化穿山甲适配器
            case 13:
                if (strategy.getAdType() == 1) {
                    className = fullPath + ".toutiao.TouTiaoRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = fullPath + ".toutiao.TouTiaoInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = fullPath + ".toutiao.TouTiaoSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = fullPath + ".toutiao.TouTiaoNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = fullPath + ".toutiao.TouTiaoBannerAdapter";
                }
                break;
            //实例化Unity Ads适配器
            case 6:
                if (strategy.getAdType() == 1) {
                    className = fullPath + ".unity.UnityAdsRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = fullPath + ".unity.UnityAdsInterstitialAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = fullPath + ".unity.UnityAdsBannerAdapter";
                }
                break;
            case 4:
                if (strategy.getAdType() == 1) {
                    className = fullPath + ".vungle.VungleRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = fullPath + ".vungle.VungleInterstitialAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = fullPath + ".vungle.VungleBannerAdapter";
                }
                break;
            case 1:
                if (strategy.getAdType() == 1) {
                    className = fullPath + ".mtg.MintegralRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = fullPath + ".mtg.MintegralInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = fullPath + ".mtg.MintegralSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = fullPath + ".mtg.MintegralNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = fullPath + ".mtg.MintegralBannerAdapter";
                }
                break;
            case 21:
                if (strategy.getAdType() == 1) {
                    className = fullPath + ".baidu.BdRewardAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = fullPath + ".baidu.BdInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = fullPath + ".baidu.BdSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = fullPath + ".baidu.BdNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = fullPath + ".baidu.BdBannerAdapter";
                }
                break;
            case 9:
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
                if (strategy.getAdType() == 1) {
                    className = fullPath + ".kuaishou.KuaiShouRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = fullPath + ".kuaishou.KuaiShouInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = fullPath + ".kuaishou.KuaiShouSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = fullPath + ".kuaishou.KuaiShouNativeAdAdapter";
                }
                break;
            case 20:
                if (strategy.getAdType() == 1) {
                    className = fullPath + ".klevin.YkyRewardAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = fullPath + ".klevin.YkyInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = fullPath + ".klevin.YkySplashAdAdapter";
                }
                break;
            case 22:
                if (strategy.getAdType() == 1) {
                    className = fullPath + ".gromore.GroRewardAdAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = fullPath + ".gromore.GroInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = fullPath + ".gromore.GroSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = fullPath + ".gromore.GroNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = fullPath + ".gromore.GroBannerAdapter";
                }
                break;
            case 23:
                if (strategy.getAdType() == 1) {
                    className = fullPath + ".oppo.OpRewardAdAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = fullPath + ".oppo.OpInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = fullPath + ".oppo.OpSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = fullPath + ".oppo.OpNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = fullPath + ".oppo.OpBannerAdapter";
                }
                break;
            case 25:
                if (strategy.getAdType() == 1) {
                    className = fullPath + ".huawei.HwRewardAdAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = fullPath + ".huawei.HwInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = fullPath + ".huawei.HwSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = fullPath + ".huawei.HwNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = fullPath + ".huawei.HwBannerAdapter";
                }
                break;
            case 24:
                if (strategy.getAdType() == 1) {
                    className = fullPath + ".vivo.ViRewardAdAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = fullPath + ".vivo.ViInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = fullPath + ".vivo.ViSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = fullPath + ".vivo.ViNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = fullPath + ".vivo.ViBannerAdAdapter";
                }
                break;
            case 26:
                if (strategy.getAdType() == 1) {
                    className = fullPath + ".mimo.MiRewardAdAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = fullPath + ".mimo.MiInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = fullPath + ".mimo.MiSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = fullPath + ".mimo.MiNativeAdAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = fullPath + ".mimo.MiBannerAdAdapter";
                }
                break;
            case 29:
                if (strategy.getAdType() == 1) {
                    className = fullPath + ".taptap.TpRewardVideoAdapter";
                } else if (strategy.getAdType() == 7) {
                    className = fullPath + ".taptap.TpBannerAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = fullPath + ".taptap.TpSplashAdapter";
                }
                break;
            case 28:
                if (strategy.getAdType() == 1) {
                    className = fullPath + ".qumeng.QMRewardVideoAdapter";
                } else if (strategy.getAdType() == 4) {
                    className = fullPath + ".qumeng.QMInterstitialAdapter";
                } else if (strategy.getAdType() == 2) {
                    className = fullPath + ".qumeng.QMSplashAdAdapter";
                } else if (strategy.getAdType() == 5) {
                    className = fullPath + ".qumeng.QMNativeAdAdapter";
                }
                break;
            case 27:
                if (strategy.getAdType() == 2) {
                    className = fullPath + ".adscope.AdScopeSplashAdAdapter";
                }
                break;
        }

        WMLogUtil.i(WMLogUtil.TAG, "find " + strategy.getName() + " adapter class name " + className);

        return className;
    }
}
