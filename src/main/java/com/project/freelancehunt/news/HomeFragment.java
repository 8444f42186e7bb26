package com.project.freelancehunt.news;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.project.freelancehunt.JSONencoding;
import com.project.freelancehunt.MainActivity;
import com.project.freelancehunt.R;
import com.project.freelancehunt.Util;
import com.project.freelancehunt.WheelLoading;
import com.project.freelancehunt.project.TabSlidingStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * Класс для отображения окна новостей
 */
public class HomeFragment extends ListFragment {

	private MainActivity ma; 																			//для работы с активностью для работы с адаптером
	private AdapterNews adapter; 																		//адаптер для отображения списка уведомлений
	private ArrayList<HashMap<String, String>> al; 														//список настроек для отображения уведомлений
	private PullToRefreshListView mPullRefreshListView; 												//для работы обновления по потяне
	private NewsRequestTask task;																		//для выполнения запроса на сервер
	private View rootView;		 																		//для работы шаблоном

 
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Because the instance is retained, al survives rotation, and the branch that checks al
		// below reuses it.
		this.setRetainInstance(true); //Обеспечиваем, сохранение параметров при повороте экрана
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater
				.inflate(R.layout.news_fragment, container, false); 										//поключение шаблона к классу
		// Only this first task shows the spinner; pull refreshes make a new task without it,
		// because an AsyncTask runs only once.
		task = new NewsRequestTask();
		task.setShow(true);
		mWheelLoading = new WheelLoading(rootView); 													// получаем виджет анимации загрузки контента
																										// сайта
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		TextView tv = (TextView) rootView.findViewById(R.id.date);
		tv.setText(Util.getDateNow());
		ma = (MainActivity) getActivity(); 																//получаем доступ к активности

		return rootView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		adapter = new AdapterNews(getActivity());

		// After recreation the list comes from the bundle; if nothing was saved it is requested
		// again.
		if (savedInstanceState != null) { // проверка был ли пересоздан экран
			mWheelLoading.startAnimate(); // запускаем индикатор загрузки
			al = (ArrayList<HashMap<String, String>>) savedInstanceState
					.getSerializable("value"); // получаем все параметры
			if (al != null) { // если параметры получены
				mWheelLoading.stopAnimate(); // останавливаем индикатор загрузки
				setContent(al); // вызываем метод setContent
			} else {
				task.execute(Util.URL_BASE + Util.URL_FEED);
			}
		} else {
			// Если экран не был пересоздан
			if (al != null) { // проверяем, устанавливались ли параметры ранее
				mWheelLoading.stopAnimate();
				setContent(al);
			} else {
				task.execute(Util.URL_BASE + Util.URL_FEED); // подключаем класс для получения
													// даннхы с сайта
			}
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
								label); 													// устанавливаем дату обновления
								// A new task is needed for every refresh. It leaves the spinner
								// off, since the pull indicator shows progress, and is kept so
								// that onDestroy cancels it.
								task = new NewsRequestTask();
								task.execute(Util.URL_BASE + Util.URL_FEED); // запрашиваем новости

					}
				});

		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the pull-to-refresh header, so the data index is position
						// - 1. Only items with a project_id open a project.
						if (al.get(position - 1).get("project_id") != null) {

							TabSlidingStrip item = new TabSlidingStrip();
							Bundle bundle = new Bundle();
							bundle.putString("title", al.get(position - 1)
									.get("name"));
							bundle.putString("project_id",
									al.get(position - 1).get("project_id"));
							item.setArguments(bundle);
							ma.switchContentBack(item);

						}

					}
				});

	}

	/*
	 * Метод для установки в лист адаптера параметров на вход получаем HashMap
	 * список где хранятся параметры по каждой форму
	 */
	private void setContent(ArrayList<HashMap<String, String>> al) {
		List<String> title = new ArrayList<String>();
		List<String> image = new ArrayList<String>();
		List<String> user = new ArrayList<String>();
		List<String> time = new ArrayList<String>();
		List<Boolean> isNew = new ArrayList<Boolean>();
		// Добавляем значения в список
		for (HashMap<String, String> item : al) {
			title.add(item.get("message"));
			image.add(item.get("avatar"));
			user.add(item.get("login"));

			time.add(item.get("time_millis"));
			// Boolean.valueOf gives true only for "true", ignoring case; a missing or other value
			// counts as read.
			isNew.add(Boolean.valueOf(item.get("is_new")));
		}
		// The argument order must match set(title, image, time, user, isNew), which is not the
		// order of the lists here.
		adapter.set(title, image, time, user, isNew); // устанавливаем
														// параметры
		mPullRefreshListView.setAdapter(adapter); // запускаем
															// адаптер для
															// отображения
															// данных
	}

	/*
	 * Класс для для вызова методов по установлениют соедениения с сервером
	 */
	class NewsRequestTask extends AsyncTask<String, String, String> {
		/*
		 * В передаваемых параметрах 0 - Содержит URL дирректор В результате
		 * попытки соединения с сервером получаем результат
		 */
		boolean showLoading = false;

		public void setShow(boolean show) {
			showLoading = show;
		}

		@Override
		protected void onPreExecute() {
			// Метод вызывается первый на UI потоке. Здесь мы можем, например,
			// показать диалог (progressdialog) про загрузку или обновить GUI.
			super.onPreExecute();
			if (showLoading) {
				mWheelLoading.startAnimate(); // запускаем индикатов загрузки
			}
		}

		String response; // переменная для вставки ответа сервера в строку
		boolean error; // переменная для проверки получения корректного ответа
						// от сервера

		@Override
		protected String doInBackground(String... params) {
			try {

				response = Util.connect(params[0], "", ma.getUserName(),
						ma.getUserPassword());
				Log.i("Main", response); 											//выводим в консольс ообщение из параметров
				error = false; // проверка отсутствия ошибок по соединению
			} catch (Exception e) {
				error = true;
				e.printStackTrace(); // выводим код ошибки
			}
			return response; // возвращаем значение в метод onPostExecute
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			try {
				// A decoding failure is caught together with the view updates, so a bad response
				// leaves the previous list on screen.
				mWheelLoading.stopAnimate(); // останавливаем индикатор загрузки
				mPullRefreshListView.onRefreshComplete(); 					// удаляем индикатор
																		// обновления данных из
																		// листа
				adapter.notifyDataSetChanged(); 							// оповещаем что
																		// лист изменился
				if (error)// если были ошибки
					ma.viewToastError(); // выводим диалоговое окно с
											// информацией об ошибке
				else { // если все в порядке
					// al is replaced by the new feed, so item clicks and saved state use the new
					// data.
					al = JSONencoding.DecodingFeed(JSONencoding
							.toJSONArray(result)); // разбираем Json
													// массив на составдющее
													// элемента
					setContent(al); // устанавливаем параметры и
									// отрисовываем список
				}
			} catch (Exception e) {
				e.printStackTrace(); // выводим информацию об ошибке
			}

		}
	}
	
	/*
	 * Метод для сохранения текущего состояния при повороте устройства 
	 */

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("value", al);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling without interruption lets the request finish, but AsyncTask then skips
		// onPostExecute, so views of the destroyed fragment are not touched.
		if (task != null) {
		task.cancel(false);
		}
	}
	
	/*
	 * Переменные для работы с виджетом анимации загрузки контента
	 */
	WheelLoading mWheelLoading;

}
