/*
 * Builds an ampersand-joined query string describing the app: first-install and last-update times,
 * then each entry of the push registrar's device bundle, then a signature string, and a new client
 * id when one exists. buildInfoQuery is static; the private constructor is reached only through
 * instanceHolder.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltevio.sdk.push.PushSdk;

// 设备信息参数
public class DeviceInfoParams
{
	public static final LazyValue<DeviceInfoParams> instanceHolder = new LazyValue<DeviceInfoParams>()
	{
		@Override
		public DeviceInfoParams create()
        {
			return new DeviceInfoParams();
		}
	};
	
	private DeviceInfoParams() {
	
	}
	
	
	public static String buildInfoQuery(Context context)
	{
		// 应用安装的时间
		long firstInstallTime=PackageInfos.getFirstInstallTime(context,context.getPackageName());
		// 应用更新的时间
		long updateTime=PackageInfos.getLastUpdateTime(context,context.getPackageName());
		StringBuilder sb = new StringBuilder();
		sb.append("firstInstallTime=");
		sb.append(firstInstallTime);
		sb.append("&updateTime=");
		sb.append(updateTime);
		Bundle deviceDetail=PushRegistrar.getInstance().getBundle();
		if(deviceDetail!=null&&deviceDetail.size()>0)
		{
			// Each bundle value goes through String.valueOf, so a null value is sent as the text
			// "null".
			for(String key:deviceDetail.keySet())
			{
				sb.append("&");
				// Keys and values are URL-encoded, so a & or = in them stays part of the value.
				sb.append(Uri.encode(key));
				sb.append("=");
				sb.append(Uri.encode(String.valueOf(deviceDetail.get(key))));
			}
		}
		String pid= PushSdk.getConfig().getPid();
		String [] pids=new String[]{pid};
		// init receives a one-element array holding the configured pid, on every call and before
		// getInstance.
		SignatureProvider.init(pids);
	    // 签名计算
		SignatureProvider provider=SignatureProvider.getInstance();
		String signatureString= provider.sign(context,null,AppCredentialsProvider.getCredentials());
		// The signature string and newClientId are appended without encoding, unlike the bundle
		// entries.
		sb.append("&");
		sb.append(signatureString);
		if (!TextUtils.isEmpty(AppCredentialsProvider.getNewClientId()))
		{
			sb.append("&newClientId=");
			sb.append(AppCredentialsProvider.getNewClientId());
		}
		return sb.toString();
	}
}
