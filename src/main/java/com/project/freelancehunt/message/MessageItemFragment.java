package com.project.freelancehunt.message;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.project.freelancehunt.JSONencoding;
import com.project.freelancehunt.MainActivity;
import com.project.freelancehunt.R;
import com.project.freelancehunt.Util;
import com.project.freelancehunt.WheelLoading;
import com.project.freelancehunt.imageLoad.ImageLoader;
import com.project.freelancehunt.people.PeopleDetailFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * В данном окне представлено переписка по определенному топику
 * Так же в этом классе происходит отправка ответа на сообщение
 */
public class MessageItemFragment extends ListFragment {

	private MainActivity ma; 																//для работы с активностью для работы с адаптером
	private AdapterMessageItem adapter;														//адаптер для содержимого диалога
	private ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();//список настроек для отображения содержимого диалога
	private PullToRefreshListView mPullRefreshListView;										//для работы обновления по потяне
	private View rootView;	  																//для работы шаблоном
	private String THREAD_ID,																//идентификатор топика
			title; 																			//заголовок диалога
	private EditText text;																	//набор текста для сообщения
	public ImageLoader imageLoader; 														//класс для работы с изображением
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.message_item_fragment, container,
				false); 																	//поключение шаблона к классу
		mWheelLoading = new WheelLoading(rootView); 										// получаем виджет анимации загрузки контента сайта
		imageLoader = new ImageLoader(getActivity().getApplicationContext());				//подключаем класс для работы с изображением
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);										//подключаем виджет обновления элементов листа
		
		// The list refreshes when pulled from the bottom, because new messages are added at the
		// end and the list scrolls there.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);					//указываем лист снизу вверх
		// The "detail" argument is the thread id and is appended to the message URL for both
		// loading and sending, so the caller must always supply it.
		THREAD_ID = this.getArguments().getString("detail");								//передаем идентификатор топика
		title = this.getArguments().getString("title");										//передаем загаловок диалога
		text = (EditText) rootView.findViewById(R.id.editAnswer);							//получаем объект для набота сообщения
		TextView tv = (TextView) rootView.findViewById(R.id.title);							//получаем объект для  установки загаловка диалога
		tv.setText(title);																	//устанавливаем загаловок диалога
		
		LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.user_detail);			//получаем объект для перехода в окно информации по пользователю
		
		// The listener reads ma when it is clicked, not when it is set, so assigning ma further
		// down is enough.
		ll.setOnClickListener(new View.OnClickListener() {									//обработчик на переход в окно информации по пользователю
			
			@Override
			public void onClick(View v) {
				PeopleDetailFragment pdf = new PeopleDetailFragment();						//создаем экземпляр класса
				Bundle bundle = new Bundle();												//создаем переменную для передавания данных
				// The profile screen gets the "login" argument under the key "user_id", so the
				// caller must pass the login too.
				bundle.putString("user_id",
						MessageItemFragment.this.getArguments()
								.getString("login"));										//передаем параметры получение двнных по пользователю на по индентификатору
				
				pdf.setArguments(bundle);													//передаем пределные данный 
				ma.switchContentBack(pdf);													//переходим на окно
			}
		});															
		
		
		ma = (MainActivity) getActivity();													//получаем доступ к активности
		ImageButton answer = (ImageButton) rootView.findViewById(R.id.answer);				//получаем кнопку ответа
		answer.setOnClickListener(new View.OnClickListener() {								//устанавливаем обработчика нажатия
			@Override
			public void onClick(View v) {
				
				// An empty field sends nothing, so no blank post reaches the server.
				if (text.getText().length() != 0) {											//выполняем действия если строка с сообщением не пуста
					new SendMessage().execute(Util.URL_BASE + Util.URL_MESS_DET
							+ THREAD_ID, text.getText().toString());						//вызываем метод отправки сообщения и передаем в него URL дирректор и текст сообщения 
				}
			}
		});

		return rootView;																	//отрисовываем содержимое шаблона
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		adapter = new AdapterMessageItem(getActivity());									//подключаем адаптер для отображения списка диалогов
		// After recreation the saved list is used, so the thread is not downloaded again.
		if (savedInstanceState != null) {													//выполняем если окошко было пересоздано
			al = (ArrayList<HashMap<String, String>>) savedInstanceState
					.getSerializable("value");												//получаем параметры диалогов		
		}
		// A list that is empty, either fresh or restored empty, triggers a full load with the
		// spinner shown.
		if (al.isEmpty()) {																	//если параметры диалогов отсутствуют
			update = true;																	//устанавливаем флаг обновления
			new RequestTask().execute(Util.URL_BASE + Util.URL_MESS_DET + THREAD_ID);		//вызываем метод отправки запроса на получение данных в сети по следующему URL
		} else {
			mWheelLoading.stopAnimate(); 													//Отключаем анимацию загрузки
			// The restored list is shown without scrolling to the bottom, which keeps the position
			// the user had.
			setContent(al, false);															//выставляем параметры
		}
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Update the LastUpdatedLabel
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label); // устанавливаем параметр даты
										// обновления
										// элементов списка
						update = false; 
						new RequestTask().execute(Util.URL_BASE
								+ Util.URL_MESS_DET + THREAD_ID); // запрашиваем данные диалога

					}
				});

	}
	
	
	/*
	 * Метод для установки в лист адаптера параметров
	 * на вход получаем HashMap список в котором хранится содержмое конкретного диалога
	 */

	private void setContent(ArrayList<HashMap<String, String>> al,
			boolean toDown) {
		List<String> text = new ArrayList<String>();
		List<String> user = new ArrayList<String>();
		List<String> time = new ArrayList<String>();
		List<String> logo = new ArrayList<String>();
		List<Boolean> isMyMessage = new ArrayList<Boolean>();
		for (HashMap<String, String> item : al) {
			text.add(item.get("message_html"));
			time.add(item.get("post_time"));
			// A message counts as the user's own when its from_login equals the login of the
			// stored account. The stored login is decoded again for every message.
			if (item.get("from_login").equals(
					JSONencoding.DecodingUser(
							JSONencoding.toJSONObject(Util.LoginData
									.getData(getActivity().getBaseContext())))
							.get("login")))
				isMyMessage.add(true);
			else
				isMyMessage.add(false);
			// The display name is first name plus space plus surname, so a missing part appears as
			// the text "null".
			user.add(item.get("from_fname") + " " + item.get("from_sname"));
			logo.add(item.get("from_avatar"));
		}
		adapter.set(text, time, user, logo, isMyMessage);
		setListAdapter(adapter);
		if (toDown) {
			// The list jumps to the last, newest message.
			setSelection(adapter.getCount() - 1);
		}

	}

	/*
	 * Переменные для работы с виджетом анимации загрузки контента
	 */
	WheelLoading mWheelLoading;
	/**
	 * When true, the next RequestTask shows the loading spinner once; onPreExecute then clears it.
	 */
	boolean update = true;																	//устанавливаем флаг обновления

	

	/*
	 * Класс для для вызова методов по установлениют соедениения с сервером
	 */

	class RequestTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {																						//Метод вызывается первый на UI потоке. Здесь мы можем, например, показать диалог (progressdialog) про загрузку или обновить GUI.
			super.onPreExecute();
			if (update)
				mWheelLoading.startAnimate(); 																				// запускаем индикатор загрузки
			// The flag is used once, so later requests by the same fragment run without the
			// spinner unless it is set again.
			update = false;
		}

		
		/*
		 * В передаваемых параметрах
		 * 0 - Содержит URL дирректор
		 * В результате попытки соединения с сервером получаем результат
		 */
		String response; 																										//переменная для вставки ответа сервера в строку 
		boolean error; 																											//переменная для проверки получения корректного ответа от сервера

		@Override
		protected String doInBackground(String... params) {
			try { 
				// The GET request has an empty body and uses the stored user name and password.
				response = Util.connect(params[0], "", ma.getUserName(),
						ma.getUserPassword()); 	

				Log.i("Main", response); 																						//выводим в консольс ообщение из параметров
				error = false; 
			} catch (Exception e) {
				error = true;
				e.printStackTrace(); 																							// выводим код ошибки
			}
			// After a failure this returns whatever response was set before, possibly null;
			// onPostExecute relies on error, not on this value.
			return response; 																									//возвращаем значение в метод onPostExecute
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null)																							// the user left the screen meanwhile
				return;
			mWheelLoading.stopAnimate(); 																						// останавливаем индикатор загрузки
			mPullRefreshListView.onRefreshComplete(); 																			// удаляем индикатор обновления данных из листа
			adapter.notifyDataSetChanged(); 																					// оповещаем что лист изменился
			// On error the old list stays on screen and only a toast is shown.
			if (error)																											// если были ошибки
				ma.viewToastError(); 																							// выводим диалоговое окно с информацией об ошибке
			else {
				try {
					// The whole list is replaced by the server's copy, which also drops messages
					// added locally after sending.
					al = JSONencoding.DecodingMassageThread(JSONencoding				//получаем список настроек с диалогом из данных пришедших с сайта
							.toJSONArray(result));
					setContent(al, true); //устанавливаем параметры и отрисовываем список
				} catch (Exception e) {
					e.printStackTrace();
					ma.viewToastError();
				}
			}

			super.onPostExecute(result);
		}
	}
	
	
	/*
	 * Класс для отправки сообщения на сайт
	 */

	class SendMessage extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mWheelLoading.startAnimate();
		}

		String responses;
		boolean error;
		String message;

		@Override
		protected String doInBackground(String... params) {
			message = params[1];

			JSONObject o = new JSONObject();

			try {
				o.put("message", message);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// This exact JSON string is both signed and sent, so it must not change between the
			// signing and setEntity.
			String post = o.toString();
			// Отправляем сообщение

			try {
				HttpClient httpclient = new DefaultHttpClient();

				ResponseHandler<String> res = new BasicResponseHandler();
				HttpPost postMethod = new HttpPost(params[0]);
				postMethod.setHeader("Content-Type", "application/json");
				// The signature covers the URL, the method "POST" and the body, so any change to
				// the URL or body after this line means the server gets a signature that no longer
				// matches.
				String auth = Util.sign(params[0], "POST", post,
						ma.getUserPassword());
				postMethod
						.setHeader("Authorization", Util
								.encodeAuthorizationHeader(ma.getUserName(),
										auth));

				// The body is sent as UTF-8 bytes, so non-Latin text arrives unchanged for the
				// Content-Type set above.
				postMethod.setEntity(new ByteArrayEntity(post.getBytes("UTF-8")));

				responses = httpclient.execute(postMethod, res);
				httpclient.getConnectionManager().shutdown();
				error = false;

			} catch (Exception e) {
				error = true;
				e.printStackTrace();

			}

			return responses;
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null) // the user left the screen meanwhile
				return;
			mWheelLoading.stopAnimate();

			if (error) {
				ma.viewToastError();
			} else {
				// The input is cleared only after a successful send, so on failure the user keeps
				// the typed text.
				text.setText("");
				// After a successful send the message is added locally instead of reloading the
				// thread; the row is built from the stored account data.
				HashMap<String, String> base = new HashMap<String, String>();
				HashMap<String, String> user = JSONencoding
						.DecodingUser(JSONencoding
								.toJSONObject(Util.LoginData
										.getData(getActivity()
												.getBaseContext())));
				base.put("message_html", message);
				// The pattern writes local time with a numeric offset, for example
				// "…T14:05:09+0300", in the same shape as the server's post_time.
				SimpleDateFormat df_old = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
				Date now = new Date(System.currentTimeMillis());
				base.put("post_time", df_old.format(now));
				base.put("from_login", user.get("login"));
				base.put("from_fname", user.get("fname"));
				base.put("from_sname", user.get("sname"));

				base.put("from_avatar", user.get("avatar"));
				// Adding to al keeps the new message in the state saved on rotation.
				al.add(base);
				setContent(al, true);
			}
			super.onPostExecute(result);
		}
	}
	
	
	/*
	 * Метод для сохранения текущего состояния при повороте устройства 
	 */

	@Override 
	public void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState); 
		// The list is saved so that recreation can show it without a request; HashMap and
		// ArrayList are Serializable.
		outState.putSerializable("value", al); 
	}
	
}
