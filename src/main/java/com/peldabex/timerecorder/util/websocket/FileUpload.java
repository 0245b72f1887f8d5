/*
 * Uploads a file to a server in fixed-size pages over a WebSocket, then posts the uploaded file
 * IDs and a description as an HTTP form request. connectionService opens the socket and hands the
 * connected client to a ConnectionCallBack. It also routes each text reply to a MessageListen.
 * Callers then push pages with packageFileLoad or fileSendData. The form methods share the picJson
 * buffer, titleContent and url, and report to an Android Handler with what codes 1, 2 and 4.
 */
package com.peldabex.timerecorder.util.websocket;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.RequestManager;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.FileUpdateInfo;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.ImageUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

public class FileUpload {

	private WebSocketClient client;
	private MessageListen messageListen;
	private String url;
	/**
	 * Collects comma-terminated JSON objects between calls. The closing updataformData or
	 * updataformDataForUpGroup call wraps the collected objects in brackets, posts them and resets
	 * this to empty, so every "before" call for a batch must come before its closing call.
	 */
	private String picJson = "";
	/**
	 * Cookie header sent with the WebSocket handshake. It is built from ConstantVar.TOKEN when the
	 * instance is created, so this instance keeps that token value.
	 */
	private List<BasicNameValuePair> extraHeaders = Arrays.asList(
	    new BasicNameValuePair("Cookie", "HZ_TOKEN=" + ConstantVar.TOKEN));
	/**
	 * 文件描述
	 */
	private String titleContent;
	
    public String getTitleContent() {
        return titleContent;
    }

    public void setTitleContent(String titleContent) {
        this.titleContent = titleContent;
    }
    
	public FileUpload(String titleContent, String url) {
		this.url = url;
		this.titleContent = titleContent;
	}

	/**
	 * Sends page pageindex of the file, which starts at pageindex * pageSize. For example, page 3
	 * with pageSize 1024 starts at byte 3072 and may read up to byte 4096.
	 */
	public void packageFileLoad(FileUpdateInfo fileUpdate, File file, Integer pageindex, WebSocketClient client, Handler hand){
			try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
				int startOffset = pageindex * fileUpdate.getPageSize();
				int endOffset = startOffset + fileUpdate.getPageSize();
				// Reports the start offset as what=2 before any reading, so the Handler gets it
				// even when the read later fails or finds nothing.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = startOffset;
				hand.sendMessage(msg);
				System.out.println("从maxLength："+startOffset+"开始获取数据到"+endOffset);
				//跳过已发送的部分，从该位置开始读取数据
				raf.skipBytes(startOffset);
				// The buffer holds one page, but read can return fewer bytes on the last page. For
				// a 2500-byte file with pageSize 1024, page 2 starts at 2048 and reads 452 bytes,
				// and only those 452 are encoded.
				byte[] buffer = new byte[fileUpdate.getPageSize()];
				int length;
				//调用read()方法时，字节数据被写入到缓冲区byte[]中，直到缓冲区满，并返回写入数据的总数量
				//从文件中读取数据
				if((length=raf.read(buffer)) != -1){
					String data = Base64.encodeToString(buffer, 0, length, Base64.DEFAULT);
					// Base64.DEFAULT inserts line breaks into its output; stripping them keeps the
					// payload on one line inside the quoted Data field.
					data = replaceBlank(data);
					// The result looks like UploadPackage { 'FileID': 'x', 'PageIndex':3,
					// 'Pages':5, 'Data':'...'}, a command word followed by a single-quoted
					// JSON-like body.
					StringBuffer sb = new StringBuffer("UploadPackage { 'FileID': '");
					sb.append(fileUpdate.getFileID()+"', '");
					sb.append("PageIndex':"+pageindex);
					sb.append(", 'Pages':"+fileUpdate.getPages());
					sb.append(", 'Data':'");
					sb.append(data);
					sb.append("'}");
					client.send(sb.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * 添加监听消息发送后返回消息
	 * @param titleContent
	 * @param messageListen
	 */
	public void setOnMessageListen(String titleContent, MessageListen messageListen){
		this.messageListen = messageListen;
		
	}
	
	/**
	 * Same page upload as packageFileLoad, except the page index comes from
	 * fileUpdate.getPageIndex().
	 */
	public void fileSendData(FileUpdateInfo fileUpdate, File file, WebSocketClient client, Handler hand){
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			int startOffset = fileUpdate.getPageIndex() * fileUpdate.getPageSize();
			Message msg = new Message();
			msg.what = 2;
			msg.obj = startOffset;
			hand.sendMessage(msg);
			//跳过已发送的部分，从该位置开始读取数据
			raf.skipBytes(startOffset);
			byte[] buffer = new byte[fileUpdate.getPageSize()];
			int length;
			//调用read()方法时，字节数据被写入到缓冲区byte[]中，直到缓冲区满，并返回写入数据的总数量
			//从文件中读取数据
			if((length=raf.read(buffer)) != -1){
				String data = Base64.encodeToString(buffer, 0, length, Base64.DEFAULT);
				data = replaceBlank(data);
				StringBuffer sb = new StringBuffer("UploadPackage { 'FileID': '");
				sb.append(fileUpdate.getFileID()+"', '");
				sb.append("PageIndex':"+fileUpdate.getPageIndex());
				sb.append(", 'Pages':"+fileUpdate.getPages());
				sb.append(", 'Data':'");
				sb.append(data);
				sb.append("'}");
				client.send(sb.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds one entry for a file that is not the last one in a batch, then sends what=1. With ID a
	 * and title hi, picJson grows by {"Id":"a","Dic":0,"Memo":"hi"}, including the trailing comma.
	 */
	public void beforeUpdataformData(FileUpdateInfo fileUpdate,
			final Handler hand) {
		String json = "{\"Id\":\"#1\",\"Dic\":0,\"Memo\":\"#2\"},";
		// The placeholder is replaced together with its quotes by Gson output, so quotes or
		// backslashes in the title are escaped. A null title becomes the JSON literal null.
		String sendJson = json.replace("#1", fileUpdate.getFileID()).replace("\"#2\"", new Gson().toJson(titleContent));
		picJson += sendJson;
		Message msg = hand.obtainMessage();
		msg.what = 1;
		hand.sendMessage(msg);
	}
	
	
	/**
	 * Group form of the batch entry: each file is a Type 1 object whose URL is the file ID.
	 */
	public void beforeUpdataformDataForUpGroup(FileUpdateInfo fileUpdate, Handler hand) {
		String json = "{\"Type\":1,\"URL\":\"#1\",\"Name\":\"\"},";// 1 表示图片
		String sendJson = json.replace("#1", fileUpdate.getFileID());
		picJson += sendJson;
		Message msg = hand.obtainMessage();
		msg.what = 1;
		hand.sendMessage(msg);
	}
	
	/**
	 * Closes a batch with the last file. After one earlier entry for a, finishing with b posts
	 * json=[{…"a"…},{…"b"…}] together with the receivers string.
	 */
	public void updataformData(FileUpdateInfo fileUpdate, final Handler hand, String mySendJsonString) {
		String json = "{\"Id\":\"#1\",\"Dic\":0,\"Memo\":\"#2\"}";
		String sendJson = json.replace("#1", fileUpdate.getFileID()).replace("\"#2\"", new Gson().toJson(titleContent));
		picJson += sendJson;
		picJson = "[" + picJson + "]";
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("json", picJson);
		postParams.put("receivers", mySendJsonString);
		final GsonRequest<ResponseJSON> gsonRequest = new GsonRequest<ResponseJSON>(url, postParams, ResponseJSON.class,
			new ResponseListener<ResponseJSON>() {

				// Success from the server is reported as what=1.
				@Override
				public void handlerData(ResponseJSON requestData) {
					Message msg = hand.obtainMessage();
					msg.what = 1;
					hand.sendMessage(msg);
				}

				@Override
				public void handlerError(ResponseJSON responseJSON) {
					Message msg = hand.obtainMessage();
					msg.what = 4;
					hand.sendMessage(msg);
					super.handlerError(responseJSON);
				}
			},
			new ResponseErrorListener() {
				// A network or Volley failure is also reported as what=4.
				@Override
				public void handlerError(VolleyError volleyError) {
					Message msg = hand.obtainMessage();
					msg.what = 4;
					hand.sendMessage(msg);
				}
			});
		RequestManager.addRequest(gsonRequest, this);
		// The buffer is cleared as soon as the request is queued. The request keeps its own string
		// in postParams, so the next batch starts empty whatever the outcome.
		picJson = "";
	}
	
	
	/**
	 * Closes a group batch. It posts the title as content, a fixed beform value, the bracketed
	 * file list and the groups string.
	 */
	public void updataformDataForUpGroup(FileUpdateInfo fileUpdate, final Handler hand, String mySendJsonString) {
		String json = "{\"Type\":1,\"URL\":\"#1\",\"Name\":\"\"}";
		String sendJson = json.replace("#1", fileUpdate.getFileID());
		picJson += sendJson;
		picJson = "[" + picJson + "]";
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("content", titleContent);
		postParams.put("beform", "Android");
		postParams.put("files", picJson);
		postParams.put("groups", mySendJsonString);
		Log.e("", postParams.toString());
		final GsonRequest<ResponseJSON> gsonRequest = new GsonRequest<ResponseJSON>(url, postParams, ResponseJSON.class,
			new ResponseListener<ResponseJSON>() {

				@Override
				public void handlerData(ResponseJSON requestData) {
					Message msg = hand.obtainMessage();
					msg.what = 1;
					hand.sendMessage(msg);
				}

				@Override
				public void handlerError(ResponseJSON responseJSON) {
					Message msg = hand.obtainMessage();
					msg.what = 4;
					hand.sendMessage(msg);
					super.handlerError(responseJSON);
				}
			},
			new ResponseErrorListener() {
				@Override
				public void handlerError(VolleyError volleyError) {
					Message msg = hand.obtainMessage();
					msg.what = 4;
					hand.sendMessage(msg);
				}
			});
		RequestManager.addRequest(gsonRequest, this);
		picJson = "";
	}
	
	
	/**
	 * Posts a single file without touching picJson. The type value picks the JSON template: 0, 2
	 * and 3 each add a different key.
	 */
	public void updataformData(FileUpdateInfo fileUpdate, final Handler hand,
			final String mySendJsonString, final int type) throws InterruptedException {
		String json = "";
		switch (type) {
		case 0:
			json = "[{\"Id\":\"#1\",\"Memo\":\"#2\",\"Dic\":0}]";
			break;
		case 2:
			json = "[{\"Id\":\"#1\",\"Memo\":\"#2\",\"Type\":2}]";
			break;
		case 3:
			json = "[{\"Id\":\"#1\",\"Memo\":\"#2\",\"Type\":3}]";
			break;
		case 4:
			break;
		}
		
		String sendJson = json.replace("#1", fileUpdate.getFileID()).replace("\"#2\"", new Gson().toJson(titleContent));
		Map<String, String> postParams = new HashMap<String, String>();
		// For type 4 the JSON is not sent. Only the file ID and mySendJsonString go out, under the
		// keys id and userid.
		if(type == 4) {
			postParams.put("id", fileUpdate.getFileID());
			postParams.put("userid", mySendJsonString);
		} else {
			postParams.put("json", sendJson);
			postParams.put("receivers", mySendJsonString);
		}

		final GsonRequest<ResponseJSON> gsonRequest = new GsonRequest<ResponseJSON>(
			url, postParams,
			ResponseJSON.class,
			new ResponseListener<ResponseJSON>() {

				@Override
				public void handlerData(ResponseJSON requestData) {
					Message msg = hand.obtainMessage();
					msg.what = 1;
					hand.sendMessage(msg);
					
					// After a successful type 4 post, the image loader's memory cache is cleared
					// so images are loaded again instead of taken from memory.
					if(type == 4) {
						ImageUtils.getImageLoader(AppData.getContext()).clearMemoryCache();
					}
				}

				@Override
				public void handlerError(ResponseJSON responseJSON) {
					Message msg = hand.obtainMessage();
					msg.what = 4;
					hand.sendMessage(msg);
					super.handlerError(responseJSON);
				}
			},
			new ResponseErrorListener() {
				@Override
				public void handlerError(VolleyError volleyError) {
					Message msg = hand.obtainMessage();
					msg.what = 4;
					hand.sendMessage(msg);
				}
			});
		RequestManager.addRequest(gsonRequest, this);
		
	}
	
	/**
	 * Group form of the single-file post. type 0, 2 or 3 becomes the Type value of one file entry
	 * whose URL is the file ID.
	 */
	public void updataformDataForUpGroup(FileUpdateInfo fileUpdate, final Handler hand,
			final String mySendJsonString, final int type) throws InterruptedException {
		String json = "";
		switch (type) {
		case 0: // 图片
			json = "[{\"Type\":1,\"URL\":\"#1\",\"Name\":\"\"}]";
			break;
		case 2: // 音频
			json = "[{\"Type\":2,\"URL\":\"#1\",\"Name\":\"\"}]";
			break;
		case 3: // 视频
			json = "[{\"Type\":3,\"URL\":\"#1\",\"Name\":\"\"}]";
			break;
		case 4: // 头像
			break;
		}
		String sendJson = json.replace("#1", fileUpdate.getFileID());
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("content", titleContent);
		postParams.put("beform", "Android");
		postParams.put("files", sendJson);
		postParams.put("groups", mySendJsonString);
		Log.e("", postParams.toString());
		

		final GsonRequest<ResponseJSON> gsonRequest = new GsonRequest<ResponseJSON>(
			url, postParams,
			ResponseJSON.class,
			new ResponseListener<ResponseJSON>() {

				@Override
				public void handlerData(ResponseJSON requestData) {
					Message msg = hand.obtainMessage();
					msg.what = 1;
					hand.sendMessage(msg);
					
					if(type == 4) {
						ImageUtils.getImageLoader(AppData.getContext()).clearMemoryCache();
					}
				}

				@Override
				public void handlerError(ResponseJSON responseJSON) {
					Message msg = hand.obtainMessage();
					msg.what = 4;
					hand.sendMessage(msg);
					super.handlerError(responseJSON);
				}
			},
			new ResponseErrorListener() {
				@Override
				public void handlerError(VolleyError volleyError) {
					Message msg = hand.obtainMessage();
					msg.what = 4;
					hand.sendMessage(msg);
				}
			});
		RequestManager.addRequest(gsonRequest, this);
		
	}
	
	
	//去掉byte[]转String时多余的回车换行
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
    /**
     * 连接服务器，连接成功后通过回调返回WebSocketClient
     * @param url 地址
     * @param conn 连接回掉函数
     */
	public void connectionService(String url, final ConnectionCallBack conn){
	    // The client is stored in the field so onConnect can pass the same instance to the
	    // callback.
	    client = new WebSocketClient(URI.create(url), new WebSocketClient.Listener() {
            @Override
            public void onDisconnect(int code, String reason) {
            }

            @Override
            public void onError(Exception error) {
            }

            @Override
            public void onMessage(String message) {
                /*
                 * 返回消息类型可能是UploadFile，用来获取照片更新信息
                 * 也可能是UploadPackage,用来判断照片信息何时传输完成
                 */
                if(message.indexOf("FileID")>0){    //返回消息只有UploadFile语句包含FileID,所以用这个来进行分类
                    messageListen.uploadFileListen(message);
                }else{//上传照片
                    messageListen.uploadPackageListen(message);
                }
            }

            @Override
            public void onMessage(byte[] data) {
            }

            @Override
            public void onConnect() {
                // Pages should be sent only from this callback, once the socket is connected.
                conn.sendUpdata(client);
            }
        }, extraHeaders);
        client.connect();

	}
   
	/**
   * 上传数据回掉函数接口，以便进行更高效的自定义操作
   */
    public interface ConnectionCallBack {
       /**
        * Receives the connected client that the page upload methods take as a parameter.
        */
       void sendUpdata(WebSocketClient client);
    }
	
    /**
     * Receives server replies split by whether they contain FileID; see onMessage.
     */
    public interface MessageListen {
		void uploadFileListen(String message);
		
		void uploadPackageListen(String message);
	}

}
